/*
 * Fragment base where subclasses decide whether a back press is consumed.
 */
package app.savedmedia;

import androidx.fragment.app.Fragment;

public abstract class BackHandlingFragment extends Fragment {

    abstract boolean consumeBackPress();

    public boolean onBackPressed() {
        return consumeBackPress();
    }
}
