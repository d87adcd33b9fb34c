/*
 * Declares an abstract dispatcher whose subclasses route a named action with string arguments to a
 * target.
 */
package VelneRia;

abstract class AbstractDispatcher extends ResourceBase {

	public AbstractDispatcher(Object owner){
		super(owner);
	}

	public abstract void dispatch(String target, 
			String action, String[] args);
}
