import com.alsarel.kmp.KJSON;
import com.alsarel.kmp.KMP;

/**
 * Sends a JSON document to a module API server and prints its reply and the reply's member count.
 * Run after `mvn -B test`, from the root of the checkout:
 *   java -cp 001_kmp/target/classes:002_kmp/target/classes example/KmpExample.java host:port json
 */
public class KmpExample {

	public static void main(String[] args) throws Exception
	{
		KJSON request = new KJSON();
		// Parsing first rejects bad JSON before any connection is made.
		if (request.parse(args[1]) < 0) {
			System.err.print(request.getErrorMsg());
			System.exit(1);
		}

		KMP kmp = new KMP();
		long handle = kmp.CreateHandle();
		// The reprinted form is sent, not args[1] as typed.
		String reply = kmp.CallModuleAPI(handle, args[0], request.toString());

		if (reply == null) {
			System.err.println(kmp.GetErrorMessage(handle));
		} else {
			System.out.println(reply);
			KJSON response = new KJSON();
			// A reply that is not an object still parses; its member count then prints as -1.
			if (response.parse(reply) < 0)
				System.err.print(response.getErrorMsg());
			else
				System.out.println("members: " + response.getObjectCnt());
		}

		kmp.DestroyHandle(handle);
		if (reply == null)
			System.exit(1);
	}
}
