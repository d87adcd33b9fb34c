package VelneRia;

/**
 * One named item of a listing.
 */
class ListEntry
{
	private final String name;

	public ListEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
