/*
 * Holds a static catalogue of eighteen offer departments, each an Item with an id, an image file
 * name and a department label. LoadModel must run before GetById, which otherwise fails on the
 * still-null list. Calling LoadModel again replaces the whole list.
 */
package dorleren.offer.fgmoffers;

import java.util.ArrayList;
import java.util.Iterator;

public class Model {
	public static ArrayList<Item> Items;
	public static void LoadModel()
	{
		Items = new ArrayList<Item>();
		Items.add(new Item(1,"baked.png" , "عروض المخبوزات"));
		Items.add(new Item(2,"beaty.png" , "عروض التجميل"));		
		Items.add(new Item(3,"cans.png" , "عروض المعلبات"));		
		Items.add(new Item(4,"cloths.png" , "عروض ملابس"));		
		Items.add(new Item(5,"computer.png" , "عروض كمبيوتر"));		
		Items.add(new Item(6,"detergents.png" , "عروض المنظفات"));		
		Items.add(new Item(7,"elect.png" , "عروض اجهزه كهربائية"));		
		Items.add(new Item(8,"electricitysupplies.png" , "عروض مستلزمات كهرباء"));		
		Items.add(new Item(9,"fruitandvegetables.png" , "عروض خضار وفاكهة"));		
		Items.add(new Item(10,"grocery.png" , "عروض البقالة"));		
		Items.add(new Item(11,"herbs.png" , "عروض العطارة"));		
		Items.add(new Item(12,"hometools.png" , "عروض ادوات منزليه"));		
		Items.add(new Item(13,"kids.png" , "عروض مستلزمات و لعب الأطفال"));		
		Items.add(new Item(14,"meatandpoultry.png" , "عروض لحوم ودواجن"));		
		Items.add(new Item(15,"papers.png" , "عروض ورقيات"));		
		Items.add(new Item(16,"refrigerators.png" , "عروض الثلاجات"));		
		Items.add(new Item(17,"roasted.png" , "عروض المحمصة"));		
		Items.add(new Item(18,"sweets.png" , "عروض حلويات"));		
	}				
	/**
	 * Scans the list and returns the first Item whose Id matches, or null. For example, 14 returns
	 * the entry whose label is the department text that MeatAndPoultry queries by.
	 */
	public static Item GetById(int id)
	{
		Iterator<Item> iterator = Items.iterator();
		while (iterator.hasNext()) 
		{
			Item item = iterator.next();
			if(item.Id  == id)
			{
				return item;
			}
		}
		return null;
		
	}	
}
