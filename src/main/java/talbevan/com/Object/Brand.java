package talbevan.com.Object;

import java.io.Serializable;

/**
 * A camera brand from tbl_brand. Id 0 is used for the synthetic ONVIF and Unknown entries.
 */
public class Brand implements Serializable {
	/**
	 * Kept fixed so serialized Brands still read back after the class is recompiled.
	 */
	private static final long serialVersionUID = 1L;

	public int id = 0;
	public String name = "";

	public Brand() {
	}

	public Brand(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
