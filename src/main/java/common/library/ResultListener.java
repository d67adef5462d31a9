/*
 * Receives the raw argument JSON of a bridge "callResult" call.
 */
package common.library;

public interface ResultListener{
	void onResult(String result);
}
