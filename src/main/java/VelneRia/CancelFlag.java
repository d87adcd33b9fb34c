package VelneRia;

/**
 * Flag a caller sets to request that running work stops.
 *
 */

public class CancelFlag {
	private volatile boolean cancelled;

	public CancelFlag(){
		cancelled = false;
	}

	public void cancel(){
		cancelled = true;
	}

	public boolean isCancelled(){
		return cancelled;
	}
}
