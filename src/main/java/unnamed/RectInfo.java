package unnamed;

/**
 * Cache Brush secondary order fields (CACHE_BRUSH_ORDER): cacheIndex, iBitmapFormat, cx, cy and
 * iBytes.
 */
public final class RectInfo
{
	int index = 0;
	int format = 0;
	int width = 0;
	int height = 0;
	int length = 0;	
}
