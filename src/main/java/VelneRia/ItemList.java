package VelneRia;

class ItemList extends BaseList
{
	public ListEntry itemAt(int iPos) {
		return (ListEntry)items.get(iPos);
	}
}
