package support.flow.guard;

/**
 * Holds the shared guard state that the library's classes set and read.
 */
public class Checks {

	private static int[] state = new int[0];

	public static int[] getState() {
		return state;
	}

	public static int[] current() {
		return state;
	}

	public static int[] verify() {
		return state;
	}

	public static void setState(int[] state) {
		Checks.state = state;
	}

	public static void update(int[] state) {
		Checks.state = state;
	}

	public static void record(int[] state) {
		Checks.state = state;
	}

	public static void check(int[] state) {
		Checks.state = state;
	}
}
