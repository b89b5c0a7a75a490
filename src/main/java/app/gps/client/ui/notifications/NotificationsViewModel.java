package app.gps.client.ui.notifications;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the text of the notifications tab.
 */
public class NotificationsViewModel extends ViewModel {
    public final LiveData<String> text = new MutableLiveData<>("This is the notifications tab");
}
