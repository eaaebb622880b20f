/*
 * Shows the call list in a swipe-to-refresh recycler and lets the user dial a number, switch call
 * notifications or background call sync, or force a resync. onCreate injects PhonePresenter,
 * onCreateView binds the views, and onViewCreated wires the adapter and a CallsListener whose
 * callbacks fill the adapter, stop the refresh spinner and show toasts. Every load goes through
 * checkPermissionsAndGetCalls. onResume asks for a non-forced load, while pull-to-refresh and the
 * force-sync menu item ask for a forced one.
 */
package io.lorravan.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import io.lorravan.BrivivanApp;
import io.lorravan.R;
import io.lorravan.model.entities.Call;
import io.lorravan.presenter.PhonePresenter;
import io.lorravan.view.activity.MainActivity;
import io.lorravan.view.adapter.PhoneRecyclerAdapter;
import io.lorravan.view.fragment.dialog.CallSyncDialogFragment;
import io.lorravan.view.fragment.dialog.NotificationsDialogFragment;
import io.lorravan.view.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

public class PhoneFragment extends Fragment implements BackPressedAware, SwipeRefreshLayout.OnRefreshListener {

  public static PhoneFragment newInstance() {
    PhoneFragment fragment = new PhoneFragment();
    fragment.setArguments(new Bundle());
    return fragment;
  }

  public PhoneFragment() {
  }

  @Inject
  PhonePresenter phonePresenter;

  @BindView(R.id.phone_recycler_view)
  EmptyRecyclerView phoneRecyclerView;
  @BindView(R.id.phone_empty_view)
  LinearLayout phoneEmptyView;
  @BindView(R.id.refresh_layout)
  SwipeRefreshLayout refreshLayout;

  /**
   * Created in init, so it is null until onViewCreated has run.
   */
  private PhoneRecyclerAdapter phoneRecyclerAdapter;
  /**
   * Holds the last toast shown so displayToast can cancel it before showing the next one.
   */
  private Toast toast;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection has to happen here, before onViewCreated, because init uses phonePresenter.
    BrivivanApp.getPresentersComponent().inject(this);
    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_phone, container, false);
    // Fills the @BindView fields; init reads them, so this has to run before onViewCreated.
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    init();
  }

  private void init() {
    phoneRecyclerAdapter = new PhoneRecyclerAdapter(getContext());
    // Tapping a row looks up the Call at that position and sends ACTION_DIAL with a tel: URI. This
    // opens the dialer with the number filled in rather than placing the call.
    phoneRecyclerAdapter.setOnItemClickListener((position, id) ->
            startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:" + phoneRecyclerAdapter.getCallAtPosition(position).getNumber()))));
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    phoneRecyclerView.setLayoutManager(layoutManager);
    phoneRecyclerView.setEmptyView(phoneEmptyView);
    phoneRecyclerView.setAdapter(phoneRecyclerAdapter);

    refreshLayout.setOnRefreshListener(this);
    // Every callback stops the refresh spinner. Only onLoadCalls and onSyncSuccess replace the
    // adapter's data, and only the sync success and failure callbacks show a toast.
    phonePresenter.setCallsListener(new PhonePresenter.CallsListener() {
      @Override
      public void onLoadCalls(List<Call> calls) {
        refreshLayout.setRefreshing(false);
        phoneRecyclerAdapter.setData(calls);
      }

      @Override
      public void onSyncNotRequired() {
        refreshLayout.setRefreshing(false);
      }

      @Override
      public void onSyncSuccess(final List<Call> calls) {
        phoneRecyclerAdapter.setData(calls);
        refreshLayout.setRefreshing(false);
        displayToast(R.string.phone_sync_success);
      }

      @Override
      public void onSyncFailure(int messageId) {
        refreshLayout.setRefreshing(false);
        displayToast(messageId);
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Loads only when the presenter's check of grantResults returns true; the request code is
    // passed on to super but not inspected here.
    if (phonePresenter.onRequestPermissionResult(getActivity(), grantResults)) {
      // After a grant the load is non-forced, the same as the one in onResume.
      phonePresenter.getCalls(false);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private void checkPermissionsAndGetCalls(boolean forceCalls) {
    // Without call permission the load is skipped and a pull's spinner stops here.
    if (phonePresenter.isCallPermissionGranted(getActivity())) {
      phonePresenter.getCalls(forceCalls);
    } else {
      refreshLayout.setRefreshing(false);
    }
  }

  private void displayToast(int message) {
    // Cancelling the previous toast stops repeated messages from queueing behind each other.
    if (toast != null) {
      toast.cancel();
    }

    String text = getString(message);
    Context context = BrivivanApp.getContext();
    toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
    toast.show();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.phone_menu, menu);
    if (menu != null) {
      final MenuItem notificationsMenuItem = menu.findItem(R.id.notifications);
      if (notificationsMenuItem != null) {
        // The check marks mirror the presenter's stored settings each time the menu is built.
        notificationsMenuItem.setChecked(phonePresenter.getCallNotifications());
      }
      final MenuItem syncMenuItem = menu.findItem(R.id.sync);
      if (syncMenuItem != null) {
        syncMenuItem.setChecked(phonePresenter.getCallSync());
      }
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.force_call_sync:
        // Stores a last call date 30 calendar days before now, at the same time of day, and then
        // forces a load.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -30);

        BrivivanApp.getDataComponent().provideAccountManager().saveLastCallDate(calendar.getTimeInMillis());

        checkPermissionsAndGetCalls(true);
        return true;
      case R.id.notifications:
        // The dialog receives the current check state and a turn-off or turn-on label. Its
        // callback stores the opposite state in the presenter and then flips the item, so the
        // presenter and the menu stay in step. It returns null to satisfy the callback's return
        // type.
        NotificationsDialogFragment.Companion.show(
                getActivity(),
                item.isChecked(),
                item.isChecked() ? R.string.turn_off : R.string.turn_on,
                (dialog) -> {
                  phonePresenter.setNotifications(!item.isChecked());
                  item.setChecked(!item.isChecked());
                  return null;
                });
        return true;
      case R.id.sync:
        CallSyncDialogFragment.Companion.show(
                getActivity(),
                item.isChecked(),
                item.isChecked() ? R.string.turn_off : R.string.turn_on,
                (dialog) -> {
                  // Order matters: this line and the next both read the old check state, so it
                  // must be stored before the item flips.
                  phonePresenter.setCallSync(!item.isChecked());
                  item.setChecked(!item.isChecked());

                  ((MainActivity) getActivity()).triggerPhoneCallsSync();

                  // item has already flipped, so this branch runs when sync was just switched off.
                  if (!item.isChecked()) {
                    cancelScheduledJob();
                  }

                  return null;
                });
        return true;
    }

    // Items not handled above fall through to the default handling.
    return super.onOptionsItemSelected(item);
  }

  private void cancelScheduledJob() {
    phonePresenter.cancelWorkManagerWork();
  }

  @Override
  public void onResume() {
    super.onResume();
    // A non-forced load on every resume, so coming back to the screen asks the presenter for calls
    // again.
    checkPermissionsAndGetCalls(false);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.phone_title);
  }

  @Override
  public void onPause() {
    super.onPause();
    phonePresenter.onPause();
  }

  @Override
  public void onRefresh() {
    // Pull-to-refresh forces a load. The spinner is then stopped by a listener callback, or
    // straight away when the permission is missing.
    checkPermissionsAndGetCalls(true);
  }

  @Override
  public boolean goBack() {
    return false;
  }
}
