/*
 * Builds the reports screen as a fragment whose layout holds a FragmentTabHost with five report
 * tabs, each shown by its own fragment class. onCreateView sets up the tab host on the child
 * fragment manager and then adds the tabs in order through setupTab. setupTab pairs an indicator
 * view from createTabView with a fragment class and its arguments. Only the unpaid-invoices tab
 * gets arguments: the client name and location copied from this fragment's own arguments. onResume
 * puts the reports title on the host activity each time the fragment comes back.
 */
package com.velritia.sfa.reports;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.TFragment;

public class ReportsTabActivity extends TFragment
{
	public static final String TAB_INDEX_KEY = "tab_index";
	
	public static final int TAB_DAILY_ROUTE = 0;
	public static final int TAB_CUSTOMERS = 1;
	public static final int TAB_ORDERS = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		
		 View rootView = inflater.inflate(R.layout.reports, container, false);
		 
         final Resources res = getResources();		         
         FragmentTabHost tabHost = (FragmentTabHost)rootView.findViewById(android.R.id.tabhost);
         		         
         // Setup must run before any addTab call. The child fragment manager keeps the tab
         // fragments nested inside this fragment, and they are shown in android.R.id.tabcontent.
         tabHost.setup(rootView.getContext(), getChildFragmentManager(), android.R.id.tabcontent);

         // getArguments is used without a null check, so the caller must supply arguments holding
         // both client keys.
         Bundle mIntent = getArguments();

         String title = res.getString(R.string.t_raport_facturi_neincasate);
         Bundle args = new Bundle();
         args.putString("@client_name", mIntent.getString("@client_name"));
		 args.putString("@client_location", mIntent.getString("@client_location"));
         setupTab(rootView, tabHost, title, ReportUnpaidInvoicesListActivity.class, args);       

         title = res.getString(R.string.t_raport_lista_comenzi);
         // This tab and the ones after it receive null arguments, so their fragments get no client
         // data from here.
         setupTab(rootView, tabHost, title, ReportsOrdersListActivity.class, null);

         title = res.getString(R.string.t_raport_borderou_incasari);
         setupTab(rootView, tabHost, title, ReportPaymentsListActivity.class, null);

         title = res.getString(R.string.t_raport_lista_de_preturi);
         setupTab(rootView, tabHost, title, ReportPriceListActivity.class, null);
         
         title = res.getString(R.string.t_raport_raport_vanzari);
         setupTab(rootView, tabHost, title, ReportSalesListActivity.class, null);
         
         return rootView;         
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().setTitle(R.string.reports_title);
	}
	
	
    /**
     * The tab title doubles as the tab's tag, so each tag is the localized title string.
     */
    private void setupTab(View rootView, FragmentTabHost tabHost, final String tag,Class<?> fragmentClass, Bundle args) 
    {
	       View tabview = createTabView(rootView.getContext(), tag);
	       
	       TabHost.TabSpec setContent = tabHost.newTabSpec(tag).setIndicator(tabview);
	       tabHost.addTab(setContent, fragmentClass, args);	              
    }
    
    
	private static View createTabView(final Context context, final String text) 
	{
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_layout, null);
        view.setBackgroundResource(R.drawable.tab_middle_background_selector);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
	}
	
	
    private void setUpTitleBar(View rootView, String title)
    {
	     RelativeLayout layout = (RelativeLayout)rootView.findViewById(R.id.titleTab);
	     TextView titleTextView = (TextView)layout.findViewById(R.id.title);
	     titleTextView.setText(title);
    }
}
