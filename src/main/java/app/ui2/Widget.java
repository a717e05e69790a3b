/*
 * Holds a widget's label text and integer code; the one-argument constructor leaves the code at 0,
 * and handleEvent reports every event as unhandled.
 */
package app.ui2;

public class Widget
{
	private int code;
	private String text;
	public final String getText()
	{
		return text;
	}
	public final int getCode()
	{
		return code;
	}
	public final void setText(String text)
	{
		this.text = text;
	}
	public Widget(String text, int code)
	{
		this.text = text;
		this.code = code;
	}
	public Widget(String text)
	{
		this.text = text;
	}
	public final boolean handleEvent( int type, int arg1, int arg2, Object data )
	{
		return false;
	}
}
