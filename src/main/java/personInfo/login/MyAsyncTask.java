/*
 * Lets subclasses start an AsyncTask through myexec, which from Honeycomb on runs it on the shared
 * thread-pool executor so tasks can run in parallel, and otherwise calls plain execute.
 */
package personInfo.login;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

@SuppressLint("NewApi")
public abstract class MyAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public MyAsyncTask<Params, Progress, Result> myexec(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return (MyAsyncTask<Params, Progress, Result>) executeOnExecutor(
					THREAD_POOL_EXECUTOR, params);
		} else {
			return (MyAsyncTask<Params, Progress, Result>) execute(params);
		}
	}

}
