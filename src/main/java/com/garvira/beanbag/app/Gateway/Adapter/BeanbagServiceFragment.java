/*
 * Shows one page of services in a two-column grid, four services per page, with the 1-based page
 * number held in position. On view creation it fetches every service from the dashboard
 * controller, slices the list into pages up to the requested one and hands that page to a fresh
 * BeanbagServiceAdapter. A page past the last one sends the user back to the dashboard activity.
 * Tapping a cell opens the devices dashboard for that service's type, and update replaces the
 * grid's contents with a given list.
 */
package com.garvira.beanbag.app.Gateway.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garvira.beanbag.R;
import com.garvira.beanbag.androidsdk.common.BBLogger;
import com.garvira.beanbag.app.Core.View.BaseFragment;
import com.garvira.beanbag.app.Devices.View.DevicesDashBoardActivity;
import com.garvira.beanbag.app.Gateway.Business.UpdateBeanbagServicesFragment;
import com.garvira.beanbag.app.Gateway.Controller.DashboardController;
import com.garvira.beanbag.app.Gateway.Model.BeanbagService;
import com.garvira.beanbag.app.Gateway.View.DashboardActivity;

import java.util.ArrayList;
import java.util.List;

public class BeanbagServiceFragment 
extends BaseFragment implements UpdateBeanbagServicesFragment
{

	/**
	 * 1-based page number; 0, or a page past the last one, triggers the dashboard redirect in
	 * setDefaultBehaviour.
	 */
	public int position;
	private BeanbagServiceAdapter beanbagServiceAdapter;
	private GridView gridview;
	private List<BeanbagService> listBeanbagService= new ArrayList<>();
	/**
	 * Pages 1 through position, rebuilt on each view creation; each entry is a subList view backed
	 * by the controller's list.
	 */
	public ArrayList<List<BeanbagService>> alSubListBeanbagService= new ArrayList<>();

	
	/**
	 * The position is kept in the arguments bundle as well as the field, so a fragment
	 * recreated by the framework still shows its own page.
	 */
	public static BeanbagServiceFragment newInstance(int position,List<BeanbagService> beanbagServices){
		BeanbagServiceFragment f = new BeanbagServiceFragment();
		
			Bundle args = new Bundle();
			args.putInt("position", position);
			f.setArguments(args);
			f.setBeanbagServices(position,beanbagServices);
		

		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		
		//     By using this way setTheme we are able to change particular fragment theme
		Context context = new ContextThemeWrapper(getActivity(),
        		R.style.Theme_HotWater);
		LayoutInflater inflaterFragment = inflater.cloneInContext(context);

		View v = inflaterFragment.inflate(R.layout.beanbag_service_fragment, container,false);
		if (getArguments() != null) {
			// Falls back to the field when the bundle lacks the key, so the value set by
			// setBeanbagServices survives.
			position = getArguments().getInt("position", position);
		}
		setDefaultBehaviour(v);
		return v;
	}
	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
	}
	
	/**
	 * Creates the adapter and binds it to the grid, slices the controller's services into pages,
	 * and shows the page for position or leaves for the dashboard.
	 */
	private void setDefaultBehaviour(View view) {
		BBLogger.debug("my tag","test");
		beanbagServiceAdapter = new BeanbagServiceAdapter(getActivity());
		gridview = (GridView) view.findViewById(R.id.gridview);
		gridview.setAdapter(beanbagServiceAdapter);

		List<BeanbagService> listOfAllBBServices = DashboardController.getInstance(getActivity(), getCallback()).
				getAllBBServices();
		
				// services are shown four per page
				int lNumberOfPages = listOfAllBBServices.size() / 4;
				// The page count rounds up: 10 services give 10 / 4 = 2 full pages plus one
				// partial page, so 3 pages.
				int calPage = 0;
				if (listOfAllBBServices.size() % 4 != 0) {
					calPage = 1;
				}
				lNumberOfPages = lNumberOfPages + calPage;
				int fromListItem = 0;
				int toListItem = 0;
				int fixcount = 4;
				alSubListBeanbagService.clear();
				// Walks pages 1 to position, moving the start forward by four each time, and ends
				// the last page at the remainder. With 10 services and position 3, the slices are
				// 0-4, 4-8 and 8-10; with position 4 the loop stops after page 3.
				for (int i = 1; i <=position; i++) {
					if (i > lNumberOfPages) {
						break;
					}
					if(lNumberOfPages==i){
						if(listOfAllBBServices.size() % 4==0)
						toListItem = toListItem + 4;
						else
							toListItem = toListItem + (listOfAllBBServices.size() % 4);
					}else{
						toListItem = toListItem + 4;	
					}

					List<BeanbagService> lBeanbagServices = listOfAllBBServices
							.subList(fromListItem, toListItem);
					alSubListBeanbagService.add(lBeanbagServices);

					fromListItem = fromListItem + fixcount;

				}
				
				// Only a page that was actually built is shown; position 0, a position past the
				// page count, or an empty service list restarts the dashboard activity and
				// finishes activity.
				if(position<=alSubListBeanbagService.size()&&alSubListBeanbagService.size()!=0){
				
				listBeanbagService = alSubListBeanbagService.get(position - 1);
		beanbagServiceAdapter.addAll(listBeanbagService);
		// Both branches keep two columns; three or four services stretch the columns, while one or
		// two are centred with stretched spacing.
		if (gridview.getAdapter().getCount() > 2) {
			gridview.setNumColumns(2);
			gridview.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		} else {
			gridview.setNumColumns(2);
			gridview.setStretchMode(GridView.STRETCH_SPACING);
			gridview.setGravity(Gravity.CENTER);
		}
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position here is the tapped cell within this page and hides the page field;
				// the adapter resolves it to the service whose type is passed on.
				BeanbagService service = beanbagServiceAdapter
						.getItem(position);
				Intent intent = new Intent(getActivity(),
						DevicesDashBoardActivity.class);
				intent.putExtra("bbDeviceType", service.serviceType);
				startActivity(intent);
			}
		});
				}else{
					Intent intent=new Intent(activity,DashboardActivity.class);
					startActivity(intent);
					activity.finish();
				}
	}

	
	/**
	 * Records only the page number; the page's services are sliced again from the controller when
	 * the view is created.
	 */
	public void setBeanbagServices(int position,List<BeanbagService> beanbagServices){

		this.position=position;
		
	}
	/**
	 * Needs onCreateView to have run, since it uses gridview; it installs a new adapter that holds
	 * the given list as is, without slicing it into pages.
	 */
	@Override
	public void update(List<BeanbagService> beanbagServices) {
		BBLogger.debug("test","update");
		beanbagServiceAdapter = new BeanbagServiceAdapter(getActivity());
		gridview.setAdapter(beanbagServiceAdapter);
		beanbagServiceAdapter.addAll(beanbagServices);
		beanbagServiceAdapter.notifyDataSetChanged();
	}
	
}
