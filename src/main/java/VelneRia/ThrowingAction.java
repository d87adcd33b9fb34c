/*
 * A no-argument callback whose execute may throw any Exception.
 */
package VelneRia;

public interface ThrowingAction {
	public void execute() throws Exception;
}
