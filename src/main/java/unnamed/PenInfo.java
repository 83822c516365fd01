/*
 * Pen attributes. The constructor unpacks style and width from one packed int, while the color,
 * dash and brush fields start empty.
 */
package unnamed;

/**
 * pen
 */
public final class PenInfo
{
	int _penStyle = 0;
	int _penWidth = 0;
	
	VarUIntField _penColor = new VarUIntField();
	VarUIntField _backColor = new VarUIntField();
	
	VarIntEncoder _penDash = new VarIntEncoder();
	
	VarUIntField _brushColor = new VarUIntField();
	
	PenInfo(int otherData)
	{
		// For example, otherData 0x283 yields style 3 and width 5.
		super();
		
		// low 3 bits
		this._penStyle = (otherData & 0x0007);
		// 9 bits starting at bit 7
		this._penWidth = (otherData >> 0x0007) & 0x01ff;
	}
}
