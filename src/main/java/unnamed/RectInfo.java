package unnamed;

/**
 * bounding rect
 */
public final class RectInfo
{
	int _left = 0;
	int _top = 0;
	int _right = 0;
	int _bottom = 0;
	int _flags = 0;	
}
