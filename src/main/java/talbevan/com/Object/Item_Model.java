package talbevan.com.Object;

/**
 * A camera model entry for the model list: its tbl_model id, name and model_type.
 */
public class Item_Model {

	public int id;
	public String name;
	public int type;

	/**
	 * Stores the values as given, without any checks; name may be null.
	 */
	public Item_Model(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}
}
