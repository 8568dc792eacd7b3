/*
 * Shows one page of the system status device list and keeps it in step with a shared
 * SystemStatusViewModel through java.util.Observer. onCreate reads the page number and
 * installation flag, gets the controller singleton and registers as an observer of its view model.
 * onCreateView binds the list, and on page 1 only it asks the controller to load all physical
 * devices. Each update refills the list from the view model, then on the UI thread refreshes the
 * adapter and scrolls to the device whose status is being checked. The observer is removed in
 * onDetach.
 */
package com.garvira.beanbag.app.Installation.View;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Installation.Business.DeviceDetail;
import com.garvira.beanbag.app.Installation.Business.DeviceListType;
import com.garvira.beanbag.app.Installation.Controller.SystemStatusController;
import com.garvira.beanbag.app.Installation.ViewModel.SystemStatusViewModel;
import com.garvira.beanbag.app.Installation.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment listing the devices shown on the system status screen
 *
 */

public class SystemStatusDevicesFragment extends BaseFragment implements Observer {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PAGE = "ARG_PAGE";
    private static final String ARG_INSTALLATION_IN_PROGRESS = "ARG_INSTALLATION_IN_PROGRESS";
    private static final String ARG_REPING_IN_PROGRESS = "ARG_REPING_IN_PROGRESS";
    private static final String ARG_CONTROLLER = "ARG_CONTROLLER";


    private ListView lvDevicesList = null;
    /**
     * Page 1 shows all devices and starts the load; page 2 shows devices with signal strength
     * issues; any other value leaves the list empty after each update.
     */
    private int mPage;
    /**
     * This exact list instance is handed to the adapter, so update must clear and refill it in
     * place rather than assign a new list, or the adapter would keep showing the old one.
     */
    private List<DeviceDetail> arrDeviceDetail = new ArrayList<>();
    private DeviceListAdapter deviceListAdapter;

    private boolean mInstallation_In_Progress = false;
    private boolean mReping_In_Progress = false;

    private SystemStatusController controller;
    private SystemStatusViewModel viewModel;

    public static SystemStatusDevicesFragment newInstance(int page, boolean installation_in_progress) {
        Bundle args = new Bundle();

        args.putInt(ARG_PAGE, page);
        args.putBoolean(ARG_INSTALLATION_IN_PROGRESS, installation_in_progress);


        SystemStatusDevicesFragment fragment = new SystemStatusDevicesFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            mPage = arguments.getInt(ARG_PAGE);
            mInstallation_In_Progress = arguments.getBoolean(ARG_INSTALLATION_IN_PROGRESS);
        }

        // Registration happens before the view exists, so update can arrive while lvDevicesList
        // and deviceListAdapter are still null; the UI runnable in update checks both for that
        // reason.
        controller = SystemStatusController.getInstance(getActivity(), getCallback());
        viewModel = controller.getViewModel();
        viewModel.addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.system_list, container, false);
        bindAttribute(view);
        return view;
    }

    private void bindAttribute(final View view) {
        lvDevicesList = (ListView) view.findViewById(R.id.lv_system_list);

        // The adapter reads arrDeviceDetail directly, so notifyDataSetChanged is enough to show
        // what update puts into it.
        deviceListAdapter = new DeviceListAdapter(getActivity(), mInstallation_In_Progress, arrDeviceDetail);
        lvDevicesList.setAdapter(deviceListAdapter);

        lvDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps are ignored unless an installation is in progress; then the tapped device's
                // id is passed to DevicePropertyActivity with re-ping disabled.
                if (mInstallation_In_Progress) {
                    // position indexes the same list that backs the adapter, so it maps straight
                    // to the tapped DeviceDetail.
                    final int pdi = arrDeviceDetail.get(position).getId();

                    final Intent intent =
                            new Intent(getActivity(), DevicePropertyActivity.class)
                                    .putExtra("PDI", pdi)
                                    .putExtra("reping_is_allowed", false)
                                    .putExtra("installation_in_progress", mInstallation_In_Progress);
                    startActivity(intent);
                }
            }
        });

        TextView emptyText = (TextView) view.findViewById(R.id.empty);

        if (mPage == 1) {
            emptyText.setText(getString(R.string.no_data_for_list_view));
            emptyText.setTypeface(getBBApplication().getRobotoRegular());
            lvDevicesList.setEmptyView(emptyText);
            // The load is started only after the adapter is attached, so the results that come
            // back through update fill a list that is already bound.
            controller.getAllPhysicalDevices(false);
        } else {
            emptyText.setText(getString(R.string.no_issues_found));
            emptyText.setTypeface(getBBApplication().getRobotoRegular());
            lvDevicesList.setEmptyView(emptyText);
        }
    }

    @Override
    public synchronized void update(Observable observable, Object arg) {
        // The notifying observable replaces the stored view model reference.
        viewModel = (SystemStatusViewModel) observable;

        arrDeviceDetail.clear();
        if (mPage == 1) {
            arrDeviceDetail.addAll(viewModel.getDevices(DeviceListType.All));
        } else if (mPage == 2) {
            arrDeviceDetail.addAll(viewModel.getDevices(DeviceListType.WithSignalStrengthIssues));
        }

        // A negative index means no device is being checked, and no scroll is done.
        final int indexToHighlight = viewModel.getDeviceIndexInCheckingStatus();

        // update may be called off the UI thread, so the adapter refresh and the scrolling are
        // posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (deviceListAdapter != null) {
                    deviceListAdapter.notifyDataSetChanged();
                }

                if (indexToHighlight >= 0 && lvDevicesList != null) {
                    smoothScrollToPosition(lvDevicesList, indexToHighlight, 0);
                }
            }
        });
    }

    private void smoothScrollToPosition(final AbsListView view, final int position) {
        View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == 0) || ((child.getTop() > 0) && !view.canScrollVertically(1)))) {
            return;
        }

        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Perform scrolling to position
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
    }

    /**
     * Converts an adapter position into a child index of the visible rows, for example first
     * visible 10 and position 12 give child 2; returns null when the row is not on screen.
     */
    private View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Returns at once when the row's top already equals offset, or sits below it with no room to
     * scroll down, or above it with no room to scroll up; otherwise it scrolls and re-checks when
     * the list comes to rest, repeating until one of those holds.
     */
    private void smoothScrollToPosition(final AbsListView view, final int position, final int offset) {
        final View child = getChildAtPosition(view, position);
        // There's no need to scroll if child is already at top or view is already scrolled to its end
        if ((child != null) && ((child.getTop() == offset) || ((child.getTop() > offset) && !view.canScrollVertically(1)) || ((child.getTop() < offset) && !view.canScrollVertically(-1)))) {
            return;
        }

        // One-shot listener: when scrolling goes idle it removes itself before the recursive call,
        // which installs a fresh one, so listeners never pile up.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    v.setOnScrollListener(null);

                    // Check again once scrolling stops and correct the position if needed
                    smoothScrollToPosition(view, position, offset);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Perform scrolling to position
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                view.smoothScrollToPositionFromTop(position, offset);
            }
        });
    }

    @Override
    public void onDetach() {
        // Stops the shared view model from calling update on a fragment that no longer has an
        // activity.
        viewModel.deleteObserver(this);
        super.onDetach();
    }

}
