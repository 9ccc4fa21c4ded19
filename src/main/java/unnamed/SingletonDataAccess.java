/*
 * Lazily created single instance with a private constructor and no other state or behavior.
 */
package unnamed;

public class SingletonDataAccess {
	private static SingletonDataAccess instance;
	public static SingletonDataAccess getInstance() {
		if(instance == null)
			instance = new SingletonDataAccess();
		return instance;
	}
	
	private SingletonDataAccess() {
	}

}
