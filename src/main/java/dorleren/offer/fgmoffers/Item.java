/*
 * Value holder for an integer id, an icon file string and a name.
 */
package dorleren.offer.fgmoffers;

public class Item {
	public int Id;
    public String IconFile;
    public String Name;

    public Item(int id, String IconFile, String Name) {
    	Id = id;
        this.IconFile = IconFile;
        this.Name = Name;
    }
}
