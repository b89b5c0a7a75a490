package app.gps.client.ui.dashboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the text of the dashboard tab.
 */
public class DashboardViewModel extends ViewModel {
    public final LiveData<String> text = new MutableLiveData<>("This is the dashboard tab");
}
