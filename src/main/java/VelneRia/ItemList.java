/*
 * A BaseList whose itemAt casts the stored element to ListEntry.
 */
package VelneRia;

class ItemList extends BaseList
{
	public ListEntry itemAt(int index) {
		return (ListEntry)items.get(index);
	}
}
