/*
 * Holds three public flags, all true until a caller clears them.
 */
package VelneRia;

class FieldFlags {
	
	public boolean visible = true;
	
	public boolean editable = true;
	
	public boolean required = true;

}
