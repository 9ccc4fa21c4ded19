/*
 * Holds form fields in two parallel lists that change only together in put, so a name may repeat
 * and index i of getName and getValue belongs to the same put call.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Form fields in the order they were put.
 */
public class FormParams {
	private List<String> names = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	public void put(String name, String value) {
		names.add(name);
		values.add(value);
	}

	public int size() {
		return names.size();
	}

	public String getName(int index) {
		return names.get(index);
	}

	public String getValue(int index) {
		return values.get(index);
	}
}
