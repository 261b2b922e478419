/*
 * Abstract AsyncTask subtype that only declares an empty inner class.
 */
package app.transfer4;

import android.os.AsyncTask;

public abstract class GenericAsyncTask<T, K, V> extends AsyncTask<T, K, V> {

   public class GenericAsyncTaskSlot {
    }
}
