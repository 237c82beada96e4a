/*
 * Displays daily routes as expandable groups whose children are route points, filtered by a
 * case-insensitive search over customer and location names. Every getter reads filteredRoutes,
 * which only the current Filter refills; the original routes list is only read. The constructor
 * starts an empty filter, so the list stays empty until the first results are published and the
 * listener's refresh runs. Child rows show a credit-control status from CreditInfoManager, or
 * start its computation and record the row positions in the caller-supplied lvCCKeys map.
 */
package com.velritia.sfa.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velritia.sfa.R;
import com.velritia.sfa.cache.BitmapCache;
import com.velritia.sfa.db.Customer;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.ICreditInfo;
import com.velritia.sfa.db.Route;
import com.velritia.sfa.db.RoutePoint;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.cc.CCHolder;
import com.velritia.sfa.tasks.cc.CreditInfoManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.acra.ACRA;

/**
 * Expandable list adapter showing a list of daily routes.
 */
public class DailyRoutesAdapter extends BaseExpandableListAdapter implements Filterable {
  private Context                             mContext;
  /**
   * Stored by setFocusedId; none of the binding code here reads it.
   */
  private long                                mFocusedId = -1;
  private String mFilter;
  /**
   * Rebuilt by each filter run and cleared on every getFilter call; group and child positions
   * index into this list.
   */
  private ArrayList<Route>        filteredRoutes      = new ArrayList<Route>();
  private ArrayList<Route>        routes;// original routes
  private HashMap<String, String> cache               = new HashMap<String, String>();

  /**
   * Shared with the caller and mutated in getChildView: each key maps to the {group, child} pairs
   * of rows shown while that customer's credit status was not yet available.
   */
  private HashMap<String, List<int[]>> lvCCKeys;
  
  public DailyRoutesAdapter(Context context, ArrayList<Route> routes, HashMap<String, List<int[]>> lvCCKeys, PublishedResultsListener l) {
    this.routes = routes;
    // The listener must be set before the filter starts, because publishResults calls it once
    // results arrive.
    this.listener = l;
    getFilter().filter(""); // initialize filteredRoutes
    this.mContext = context;
    this.lvCCKeys = lvCCKeys;
  }

  public void setFocusedId(long id) {
    this.mFocusedId = id;
  }

  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    View row = convertView;
    GroupViewHolder holder;
    if (row == null) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      row = inflater.inflate(R.layout.daily_route_group_item, parent, false);
      holder = new GroupViewHolder();
      holder.routeDate = (TextView) row.findViewById(R.id.routeDate);
      holder.targetInfo = (TextView) row.findViewById(R.id.text_target_info);
      row.setTag(holder);
    } else {
      holder = (GroupViewHolder) row.getTag();
    }
    Route r = filteredRoutes.get(groupPosition);
    Calendar c = Calendar.getInstance();
    if(r.routeDate != null) {
      c.setTime(r.routeDate);
      holder.routeDate.setText(r.routeDateString
          .concat(" (")
          .concat(Utils.getDayName(c.get(Calendar.DAY_OF_WEEK))
          .concat(")")));
    } else {
      holder.routeDate.setText(r.routeDateString);
    }
    
    // The percentage is guarded against a zero target, e.g. actual 50 and target 200 give 50 * 100
    // / 200 = 25 before formatting.
    holder.targetInfo.setText("Target: ".concat(
        Utils.TWODDISPLAYFORMAT.format(r.target)).concat(
        " Realizat: ").concat(Utils.TWODDISPLAYFORMAT.format(r.actual))
        .concat(" (")
        .concat(r.target.floatValue() > 0.0F
            ? Utils.ONEDFORMAT.format(r.actual.floatValue() * 100.0F / r.target.floatValue()) : "0")
        .concat("%)"));

    return row;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public View getChildView(final int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {
    View row;
       
    ChildViewHolder holder; 
    if (convertView == null) {
      LayoutInflater li = LayoutInflater.from(mContext);
  
      row = (LinearLayout) li.inflate(R.layout.daily_route_item, parent, false);
      
      holder = new ChildViewHolder();   

      holder.clientStatus = (ImageView) row.findViewById(R.id.clientStatus);
      holder.clientName = (TextView) row.findViewById(R.id.clientName);
      holder.clientLocation = (TextView) row.findViewById(R.id.clientLocation);

      // Computed once per inflated row and reused as both target dimensions when decoding the
      // sampled status bitmap.
      holder.clientStatusPixels = Math.round(BitmapCache.pxFromDp(mContext,
          holder.clientStatus.getLayoutParams().width));

      row.setTag(holder);
    } else {       
      holder = (ChildViewHolder) convertView.getTag();
      row = convertView;
    }
    
    RoutePoint rp = filteredRoutes.get(groupPosition).routes.get(childPosition);
    holder.clientName.setText(rp.getCustomerName());
    // When the site-name flag is on, the site name is shown in bold ahead of the location,
    // separated by " - ".
    holder.clientLocation.setText(Html.fromHtml(
        (FastParams.getUSE_SITE_NAME_IN_DAILY_ROUTES() ? "<b>" + rp.getSiteName() + "</b> - " : "")
            + rp.getLocationName()
        ));
    // Completion values outside these four cases set no image, so a recycled row keeps the image
    // it last showed.
    switch (rp.getCompletion()) {
    case RoutePoint.NOT_STARTED:
      holder.clientStatus
          .setImageBitmap(BitmapCache.getDecodedSampledBitmapFromCache(mContext
              .getResources(), R.drawable.off_client, "off_client",
              holder.clientStatusPixels, holder.clientStatusPixels));
      break;
    case RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE:
      holder.clientStatus.setImageResource(R.drawable.on_client);
      break;
    case RoutePoint.COMPLETED_DELAYED:
      holder.clientStatus.setImageResource(R.drawable.other_client);
      break;
    case RoutePoint.STARTED:
      holder.clientStatus.setImageResource(R.drawable.pending_client);
      break;
    }
    
    TextView creditInfo = (TextView) row.findViewById(R.id.creditInfo);
    // Tags the view with its position, e.g. group 2, child 5 gives "group2child5", so it can be
    // found again with findViewWithTag.
    creditInfo.setTag("group"+groupPosition+"child"+childPosition);
    Customer customer = rp.getCustomer();
    // Key built from the customer id and location id; the same key is used for the
    // CreditInfoManager lookup and for lvCCKeys.
    String key = customer.getCustomerId() + customer.getLocationId();
    

    
    CCHolder res = CreditInfoManager.containsKey(key);
    if(res != null){
      creditInfo.setText(res.status);
    } else {
      creditInfo.setText(R.string.CreditControl_Summary_Default);
      // Only the first row bound for a key starts a computation; later rows append their
      // positions. A row rebound before the status is ready adds its pair again, because the list
      // is not de-duplicated.
      List<int[]> v = lvCCKeys.get(key);
      
      int[] indexKey = new int[] { groupPosition, childPosition };
      
      if(v == null){
        ArrayList<int[]> value = new ArrayList<int[]>();
        value.add(indexKey);
        lvCCKeys.put(key, value);
        CreditInfoManager.startComputeCC(customer);
      } else {
        v.add(indexKey);
      }
    }
  
    return row;
  }

  static class GroupViewHolder {
    TextView routeDate;
    TextView targetInfo;
  }

  static class ChildViewHolder {
    int           groupPosition;
    int           childPosition;
    TextView      clientName;
    TextView      clientLocation;
    ImageView     clientStatus;
    int           clientStatusPixels;
    TextView      creditInfo;
  }

  public Object getGroup(int groupPosition) {
    return this.filteredRoutes.get(groupPosition);
  }

  public int getGroupCount() {
    return filteredRoutes.size();
  }

  public long getGroupId(int groupPosition) {
    // not used
    return 0;
  }

  public Object getChild(int groupPosition, int childPosition) {
    return this.filteredRoutes.get(groupPosition).routes.get(childPosition);
  }

  /**
   * Returns an empty list when the position is -1 or past the end; otherwise it returns the
   * filtered route's own list, not a copy, after passing each STARTED point to
   * DatabaseManager.visitStartedSet.
   */
  public List<RoutePoint> getRoutePoints(int groupPositon) {
    List<RoutePoint> res;

    if (filteredRoutes.size() <= groupPositon) {
      res = new ArrayList<RoutePoint>();
    } else {
      if (groupPositon == -1) {
        res = new ArrayList<RoutePoint>();
      } else {
        res = filteredRoutes.get(groupPositon).routes;
      }

      // completion 15 = visit pending
      for (RoutePoint rp : res) {
        if (rp.getCompletion() == RoutePoint.STARTED) {
          DatabaseManager.visitStartedSet(rp);
        }
      }
    }

    return res;
  }

  public int getChildrenCount(int groupPosition) {
    // A position past the end of the filtered list counts as having no children instead of
    // throwing.
    return filteredRoutes.size() > groupPosition ? filteredRoutes.get(groupPosition).routes.size()
        : 0;
  }

  public long getChildId(int groupPosition, int childPosition) {
    // not used
    return 0;
  }

  public boolean hasStableIds() {
    return false;
  }

  MyFilter filter = null;

  @Override
  public Filter getFilter() {
    if (filter != null) {
      filter.stopped = true;
    }
    filteredRoutes.clear();
    notifyDataSetChanged();
    filter = new MyFilter() {
      @SuppressWarnings("unchecked")
      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread after performFiltering finishes on a worker thread; the stopped
        // check drops results of a filter replaced in the meantime.
        if (!stopped) {
          filteredRoutes.clear();

          ArrayList<Route> routesResult = (ArrayList<Route>) results.values;
          if (null != routesResult) {
            filteredRoutes.addAll(routesResult);
          }
          notifyDataSetChanged();

          if (listener != null) {
            listener.refresh();
          }
        }
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String constraints = constraint.toString();
        ArrayList<Route> tempList = new ArrayList<Route>();
        results.values = tempList;

        // A blank constraint keeps every route. Otherwise a route is kept only as a copy that
        // holds its matching points, e.g. "ab" keeps "Abc Shop" and drops "Xyz", and routes with
        // no match are left out.
        if (constraints == null || constraints.trim().length() == 0) {
          mFilter = null;
          for (Route route : routes) {
            tempList.add(route);
          }
        } else {
          mFilter = constraints.toLowerCase(Locale.getDefault());
          for (Route route : routes) {
            Route fr = null;
            for (RoutePoint rp : route.routes) {
              if (rp.getCustomerName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1 ||
                  rp.getLocationName().toLowerCase(Locale.getDefault()).indexOf(mFilter) != -1) {
                if (fr == null) {
                  // The copy is created on the first match only, so each kept route appears once,
                  // with its date, target and actual copied over.
                  fr = new Route(route.routeDateString, route.routeDate);
                  fr.target = route.target;
                  fr.actual = route.actual;
                  tempList.add(fr);
                }
                fr.routes.add(rp);
              }
            }
          }
        }

        results.count = tempList.size();
        return results;
      }
    };
    return filter;
  }

  /**
   * getFilter gives a fresh filter, so each call cancels any filtering still running before
   * starting the new one.
   */
  public void filter(CharSequence c, Filter.FilterListener fl) {
    Log.d("DayilyRoutesAdapter", "filter");
    getFilter().filter(c, fl);
  }

  PublishedResultsListener listener;

  public interface PublishedResultsListener {
    public void refresh();
  }

  /**
   * Empties the map that CreditInfoTask fills on success; getChildView reads statuses from
   * CreditInfoManager, not from this map.
   */
  public void clearCreditInfoCache() {
    cache.clear();
  }
  
  /**
   * Computes a customer's credit status off the UI thread; the weak reference lets the TextView be
   * garbage-collected if its row goes away before the task ends.
   */
  class CreditInfoTask extends AsyncTask<Void, Void, String> {
    WeakReference<TextView> ref;
    ICreditInfo                 customer;

    public CreditInfoTask(TextView holder, ICreditInfo customer) {
      this.ref = new WeakReference<TextView>(holder);
      this.customer = customer;
    }

    @Override
    protected String doInBackground(Void... params) {
      try {
        // An interrupt yields null with no report; any other exception is reported silently
        // through ACRA and also yields null.
        return "" + CreditInfoManager.computeCC(customer).status;
      } catch (InterruptedException e) {
      } catch (Exception e) {
        e.printStackTrace();
        ACRA.getErrorReporter().handleSilentException(e);
      }
      return null;
    }

    protected void onPostExecute(String result) {
      // Null or empty results are skipped, so neither the map nor the view changes on failure.
      if (ref != null && !TextUtils.isEmpty(result)) {
        TextView holder = ref.get();
        if (holder != null) {
          cache.put(customer.getCustomerId() + customer.getLocationId(), result);
          holder.setText(result);
        }
      }
    };
  }
}
