/*
 * Callbacks to delete, edit or view the group at a list position.
 */
package talbevan.com.my_interface;

public interface Group_Interface {
	void Delete_group(int position);
	void Edit_group(int position);
	void View_group(int position);
}
