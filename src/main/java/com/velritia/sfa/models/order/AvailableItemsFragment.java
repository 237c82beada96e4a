/*
 * Shows the products that can be added to an order and lets the user filter the list and pick
 * quantities. onCreateView builds the view in a fixed order: initBaseProducts creates the list and
 * the BaseProductsCursorAdapter, then initCommand and initFilters wire up the search field and the
 * filter widgets. That order matters because initFilters hands widgets straight to the adapter.
 * The adapter holds all filter state (search text, search type, category, stock, sales rank, price
 * date) and requeries when any of it changes. A tapped product either opens a quantity dialog that
 * adds it through the presenter, or, if it is already on the order without a special offer, posts
 * an OnDetailSelectedEvent. Observers registered in onAttach refilter or re-price the list when
 * the order or the internal delivery note changes.
 */
package com.velritia.sfa.models.order;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velritia.sfa.R;
import com.velritia.sfa.UMNumericKeyboardDialog;
import com.velritia.sfa.adapters.BaseProductsCursorAdapter;
import com.velritia.sfa.adapters.SpinnerListItemAdapter;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.Category;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.ItemCursorHelper;
import com.velritia.sfa.db.Order;
import com.velritia.sfa.db.SearchItemType;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.db._Entity;
import com.velritia.sfa.model.EventBus;
import com.velritia.sfa.model.TModelFragment;
import com.velritia.sfa.popup.BaseUMNumericDialog;
import com.velritia.sfa.popup.SpinnerListDialog;
import com.velritia.sfa.popup.StockPanelDialog;
import com.velritia.sfa.reports.SpinnerFilterCursorAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.acra.ACRA;

public class AvailableItemsFragment extends TModelFragment<OrderPresenter> implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView mBaseProductsListView;
    private BaseProductsCursorAdapter mBaseProductsAdapter;
    /**
     * Both category buttons keep the selected Category in their tag; the click handlers read the
     * current selection back from there.
     */
    private Button mCateogrySpinner;
    private Button mSubCateogrySpinner;
    private Button mBtnResetFilter;
    private CheckBox mCbInstock;
    private Spinner searchItemTypesSpinner;
    private EditText searchFilter;
    private SpinnerFilterCursorAdapter itemCategoriesCursorAdapter;
    
    /**
     * Filled on a background thread by SearchItemTypeListLoader. Its order matches the spinner
     * entries, so a spinner position is used directly as an index into it.
     */
    private List<SearchItemType> searchItemTypes;

    /**
     * After the view is built, adds an optional SQL filter that hides items of blocked commercial
     * divisions. For example, a presenter value "3,5" becomes " i.CommercialDivisionId not in
     * (3,5) " and "3" becomes " i.CommercialDivisionId <> 3 ". An empty string adds no filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.command_available_items, container, false);
        initBaseProducts(root);
        initCommand(root);
        initFilters(root);
        
        String filterByBlockedDivision = presenter.getFilterByBlockedDivision();
        if (filterByBlockedDivision.length() > 0){
        	if(filterByBlockedDivision.indexOf(",") >= 0) {
        		mBaseProductsAdapter.setBlockedDivisionFilter(String.format(" i.CommercialDivisionId not in (%s) ",filterByBlockedDivision));
        	} else {
        		mBaseProductsAdapter.setBlockedDivisionFilter(String.format(" i.CommercialDivisionId <> %s ",filterByBlockedDivision));
        	}
        }
        return root;
    }

    
    
    /**
     * Assigned in onViewCreated; the scroll listener set up in initBaseProducts posts its text
     * updates to this view.
     */
    private TextView itemListCount;
    
    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		itemListCount = (TextView) view.findViewById(R.id.item_list_count);
		// Seeds the adapter's search filter with the field's current text so the adapter and the
		// field start out in step.
		mBaseProductsAdapter.setSearchFilter(searchFilter.getText().toString());
	}



	/**
	 * Holds firstVisibleItem + visibleItemCount + totalItemCount from the last scroll callback,
	 * used only as a change key. It does not hold a position.
	 */
	private int itemListFirstItem = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        getLoaderManager().destroyLoader(2);
        getLoaderManager().destroyLoader(1);
    }

    /**
     * The observer instances are fields created with the fragment, so they already exist here, and
     * onDetach removes exactly these same objects. The delivery-note observer is only registered
     * when the model is an internal delivery note.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        getPresenter().getModel().getOrder().addObserver(orderObserver);
        if (getPresenter().getModel().isInternalDeliveryNote())
        	getPresenter().getModel().getInternalDeliveryNote().addObserver(internalDeliveryNoteObserver);
    }

    @Override
    public void onDetach() {
        getPresenter().getModel().getOrder().deleteObserver(orderObserver);
        if (getPresenter().getModel().isInternalDeliveryNote())
        	getPresenter().getModel().getInternalDeliveryNote().deleteObserver(internalDeliveryNoteObserver);
        super.onDetach();
    }

    /**
     * Reacts only to changes whose field id is 7. When the price list follows the delivery date,
     * it passes the order's new delivery date to the adapter; otherwise it just reruns the current
     * filter. The casts expect the observable to be an Order and the data to be
     * _Entity.EntityArgs.
     */
    Observer orderObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object data)
        {
            Order order = (Order)observable;
            _Entity.EntityArgs args = (_Entity.EntityArgs)data;
            if (args.getFieldId() == 7)
            {
                if (FastParams.getORDER_PRICE_LIST_BY_DELIVERY_DATE())
                    refreshPriceList(order.getOrderDeliveryDate());
                else
                    mBaseProductsAdapter.doFilter();
            }
        }
    };
    
    /*
     * Refilters the item list when field 1 of the internal delivery note changes
     * */
    
Observer internalDeliveryNoteObserver = new Observer()
{
    @Override
    public void update(Observable observable, Object data)
    {
        _Entity.EntityArgs args = (_Entity.EntityArgs)data;
        if (args.getFieldId() == 1)
        {
                mBaseProductsAdapter.doFilter();
        }
    }
};

    /**
     * The null check covers order changes that arrive after onAttach but before initBaseProducts
     * has created the adapter.
     */
    private void refreshPriceList(Date deliveryDate)
    {
        if (FastParams.getORDER_PRICE_LIST_BY_DELIVERY_DATE() && mBaseProductsAdapter != null)
        {
            mBaseProductsAdapter.setPriceDate(deliveryDate);
        }
    }

    /**
     * Initializeaza filtrul de cautare al produselor
     * @param root - view-ul radacina al fragmentului
     */
    private void initCommand(View root)
    {
        searchFilter = (EditText) root.findViewById(R.id.searchFilter);
        
        if (com.velritia.sfa.db.Params.getIntParam("SFA_FilterCommandProductsListOnTextChanged", 1) == 0) {
	        searchFilter.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
	        searchFilter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                	
	                	// Hides the soft keyboard before filtering so the results are not covered.
	                	// Any exception from the adapter is reported silently through ACRA instead
	                	// of crashing. Returning true consumes the search action.
	                	InputMethodManager inputManager = (InputMethodManager)
	                            root.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                	inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                	
	                	try {
			                mBaseProductsAdapter.setSearchFilter(v.getText().toString());
	             		} catch (Exception e) {
	             			e.printStackTrace();
	             			ACRA.getErrorReporter().handleSilentException(e);
	             		}	                        
	                     return true;                
	                 }
	                 return false;
	             }
	        });
    	 } else {
	         searchFilter.addTextChangedListener(new TextWatcher(){
	             public void afterTextChanged(Editable s){
	            		  try {
	            			  // In this mode only NullPointerException is caught and reported
	            			  // through ACRA.
	            			  mBaseProductsAdapter.setSearchFilter(s.toString());
	  		             } catch (NullPointerException e) {
	  		            	e.printStackTrace();
		             		 ACRA.getErrorReporter().handleSilentException(e);
		             	}
	             }
	             public void  beforeTextChanged(CharSequence s,  int  start,  int  count,  int  after) {
	             }
	             public void  onTextChanged(CharSequence s,  int  start,  int  before,  int  count) {

	             }
	         });
    	 }
    	}

    /**
     * Only looked up and given a listener when the sales-rank sort feature is on; otherwise it
     * stays null. applyUseSalesRankSortOrder checks the same flag before touching it.
     */
    CheckBox cbSortBySalesRank;
    List<Integer> categoriesToSortBySalesRank;
    
    private void initFilters(View root)
    {
    	// Starts empty and is replaced by the database's category list only when the sales-rank
    	// feature is enabled.
    	categoriesToSortBySalesRank = new ArrayList<Integer>();
    	if (FastParams.getUSE_SALES_RANK_SORT_ORDER_FOR_ITEM()) {
    		categoriesToSortBySalesRank = DatabaseManager.getItemCategoriesToSortBySalesRank();
    		cbSortBySalesRank = (CheckBox) root.findViewById(R.id.cbSortBySalesRank);
    		cbSortBySalesRank.setOnCheckedChangeListener(cbSortBySalesRankCheckedListener);
    	}
    	
        mCateogrySpinner = (Button) root.findViewById(R.id.spinnerCategory);
        
        // Opens a dialog with all item categories, preselecting the Category currently stored in
        // the button tag.
        mCateogrySpinner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	
            	ArrayList<Category> items = DatabaseManager.getItemCategories();
        		final SpinnerListDialog d = new SpinnerListDialog(getActivity(), FastParams.getORDER_CATEGORY_SPINNER_FAST(),false, (SpinnerListItemAdapter.ISpinnerItem)mCateogrySpinner.getTag(), items,
        										new SpinnerListDialog.ActionHandler() {
            			
            				@Override
							public void valueChangePerformed(SpinnerListItemAdapter.ISpinnerItem o) {
            					 if(o != null){
            						 mCateogrySpinner.setTag(o);
                                     mCateogrySpinner.setText(o.getName());
            						 // -1 is the id of the placeholder that setDefaultSpinnerValue
            						 // installs. For a real category, e.g. value 12, the filter
            						 // "CategoryId=12 OR ParentId=12" matches that category and
            						 // the rows whose ParentId is 12. The sales-rank sort is
            						 // checked with no subcategory.
            						 if (!Utils.equals(o.getValue(), -1))   {
            				        		StringBuffer filter = new StringBuffer();
            				        		filter.append("CategoryId="+o.getValue());
            				        		filter.append(" OR ");
            				        		filter.append("ParentId="+o.getValue());
            				        		applyUseSalesRankSortOrder(o.getValue(), null);
            				        		mBaseProductsAdapter.setCategoryFilter(filter.length() > 0 ? filter.toString() : null);
            					        	
            									
            		            		} else {
            		            			mBaseProductsAdapter.setCategoryFilter(null);            			            			
            		            		}
            						 
            						 // The subcategory is reset after every category choice,
            						 // because the old subcategory may not belong to the new
            						 // category. This resets only the button, not the adapter
            						 // filter.
            						 setDefaultSpinnerValue(mSubCateogrySpinner);
            					 }
							}
            				
            				@Override
            		    	public void valueDeletePerformed() {
            		    		setDefaultSpinnerValue(mCateogrySpinner);
            		    		setDefaultSpinnerValue(mSubCateogrySpinner);
            		    		applyUseSalesRankSortOrder(null, null);
    				    		mBaseProductsAdapter.setCategoryFilter(null);
            		    	}
            			});

    					d.setTitle(R.string.item_category_spinner);
    					// The parameter-driven flag keeps the soft keyboard hidden while the
    					// category dialog is open.
    					if (FastParams.getORDER_CATEGORY_SPINNER_HIDE_INPUT()) {
    						d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    					}
    		        	d.show();
    		        	
            }
        });
        
        setDefaultSpinnerValue(mCateogrySpinner);
        
        mSubCateogrySpinner = (Button) root.findViewById(R.id.spinnerSubCategory);
        mSubCateogrySpinner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) 
            {
            	// Builds the query for subcategories from the current category tag. For category
            	// 12 it is "ParentId=12 OR ParentId=-1"; with the placeholder it stays empty and
            	// is passed to getItemSubCategories as an empty string.
            	StringBuffer filter = new StringBuffer();
        		int categoryId = ((Category) mCateogrySpinner.getTag()).getValue();
        		
            	if (!Utils.equals(categoryId, -1)) {
            		filter.append("ParentId="+categoryId);
            		filter.append(" OR ");
            		filter.append("ParentId="+"-1");
            	}
            	
            	ArrayList<Category> items = DatabaseManager.getItemSubCategories(filter.toString());
        		final SpinnerListDialog d = new SpinnerListDialog(getActivity(), FastParams.getORDER_CATEGORY_SPINNER_FAST(), false, (SpinnerListItemAdapter.ISpinnerItem)mSubCateogrySpinner.getTag(), items, 
        										new SpinnerListDialog.ActionHandler() {
													@Override
													public void valueChangePerformed(SpinnerListItemAdapter.ISpinnerItem o) {
														if(o != null){
        													mSubCateogrySpinner.setTag(o);
        													mSubCateogrySpinner.setText(o.getName());                    													
        													reset();
        												}
													}
													
													@Override
													public void valueDeletePerformed() {
        												setDefaultSpinnerValue(mSubCateogrySpinner);
        												reset();
													}
													// Combines both selections into the adapter's
													// category filter. Subcategory 30 under category 12
													// gives "CategoryId=30 AND ParentId=12". Placeholder
													// subcategory under 12 gives "ParentId=12". Two
													// placeholders give null, which clears the filter.
													private void reset() {
														int subcategoryId = ((Category) mSubCateogrySpinner.getTag()).getValue();
														int categoryId = ((Category) mCateogrySpinner.getTag()).getValue();
                                						StringBuffer filter = new StringBuffer();
                                						if (!Utils.equals(subcategoryId, -1)) 
                                						{
                                							filter.append("CategoryId="+subcategoryId);
                                						}
                                						if (!Utils.equals(categoryId, -1)) 
                                						{
                                							if (filter.length() > 0)
                                							{
                                								filter.append(" AND ");
                                							}
                                							filter.append("ParentId="+categoryId);
                                						}
                                						applyUseSalesRankSortOrder(categoryId, subcategoryId);
                                						mBaseProductsAdapter.setCategoryFilter(filter.length() > 0 ? filter.toString() : null);
													}
        										});
        				
    					d.setTitle(R.string.item_sub_category_spinner);
    					if (FastParams.getORDER_CATEGORY_SPINNER_HIDE_INPUT()) {
    						d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    					}
            			d.show();
            		}
        	});
            
            setDefaultSpinnerValue(mSubCateogrySpinner);
            
           // Resets both buttons, the stock box, the model flag and the search text, then clears
           // the category filter. setChecked(false) fires the stock listener, which also
           // refilters, only if the box was checked. The cleared text reaches the adapter through
           // the TextWatcher when the on-text-changed mode is active.
           mBtnResetFilter = (Button) root.findViewById(R.id.btnResetFilter);
           mBtnResetFilter.setOnClickListener(new View.OnClickListener() {
               public void onClick(View v)
               {
                	  setDefaultSpinnerValue(mCateogrySpinner);
                	  setDefaultSpinnerValue(mSubCateogrySpinner);
                	  mCbInstock.setChecked(false);
                	  presenter.getModel().setOnlyWithStock(false);
            		  searchFilter.setText("");
                      mBaseProductsAdapter.setCategoryFilter(null);
               }
           });
           
           // Starts from the model's flag, so the box reflects the stock setting the model already
           // holds.
           mCbInstock = (CheckBox) root.findViewById(R.id.cbInStock);
           mCbInstock.setChecked(presenter.getModel().isOnlyWithStock());
           mCbInstock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
               public void onCheckedChanged(CompoundButton buttonView, boolean checked)
               {	
	               	presenter.getModel().setOnlyWithStock(checked);
	            	mBaseProductsAdapter.doFilter();
                }

            });
           mBaseProductsAdapter.setInStockCheckBox(mCbInstock);
           
           // The loader's onPostExecute runs on the main thread only after this method has
           // returned, so searchItemTypesSpinner is assigned by the time it sets the spinner's
           // adapter.
           new SearchItemTypeListLoader().execute();
           
           searchItemTypesSpinner = (Spinner)root.findViewById(R.id.spinnerSearchType);
           // Attaching the selection listener inside a posted Runnable defers it until the queued
           // main-thread work ahead of it has run.
           searchItemTypesSpinner.post(new Runnable() {                   
        	   public void run() {
        		   searchItemTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					          @Override
					          public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
					        	  if (view != null) {
					        		  getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// After switching the search type, the search field
													// is cleared so a query typed for the previous type
													// is not applied under the new one.
													int searchTypeId = searchItemTypes.get(position).getSearchTypeId();
													Integer searchParam = null;
													
													// 4: search by property, 5: search by dictionary
													if (searchTypeId == 4)
														searchParam = searchItemTypes.get(position).getPropertyId();
													
													else if (searchTypeId == 5)
														searchParam = searchItemTypes.get(position).getDictionaryId();
													
											        mBaseProductsAdapter.setSearchTypeId(searchTypeId, searchParam);
											        searchFilter.setText("");
												}
											});
					        	  }
					          }
					
					          @Override
					          public void onNothingSelected(AdapterView<?> parent) {
					          }
        		   });
             }
          });
           mBaseProductsAdapter.setSearchItemTypesSpinner(searchItemTypesSpinner);
    }
    
    /**
     * Installs a placeholder Category with id -1, which the category handlers compare getValue()
     * against. It changes only the button; callers must update the adapter's category filter
     * themselves.
     */
    private void setDefaultSpinnerValue(Button spinner){
    	Category c = new Category();
		c.setCategoryId(-1);
		c.setName("<Toate>");
		spinner.setTag(c);   	  	
   	 	spinner.setText(c.getName());
    }
    
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		loader.getId();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		loader.getId();
	}
	
    /**
     * Creates the adapter that the later init methods rely on, the scroll counter, the
     * price-refresh callback and the click handler that adds products.
     */
    private void initBaseProducts(View root)
    {
        mBaseProductsListView = (ListView)root.findViewById(R.id.productsList);
        
        
        mBaseProductsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Updates the counter only when the sum key changes, posting with a 100 ms delay.
				// For example, first 10, visible 8 and total 200 give key 218 and the text
				// "18/200".
				if (itemListFirstItem != firstVisibleItem+visibleItemCount+totalItemCount) {
					itemListFirstItem = firstVisibleItem+visibleItemCount+totalItemCount;
					final String text = String.format("%d/%d", firstVisibleItem+visibleItemCount, totalItemCount);
					itemListCount.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							itemListCount.setText(text);
						}
					}, 100);
				}
			}
		});
        
        // When the adapter reports refreshed prices, walks every cursor row against every order
        // detail. Each detail whose item id and UM id match the row gets the row's new price, its
        // stock total, and a stock taken from the online-order stock for online orders or the
        // plain stock otherwise.
        BaseProductsCursorAdapter.PriceRefreshListener priceRefreshed = new BaseProductsCursorAdapter.PriceRefreshListener() {

			@Override
			public void changed() {
				
				if (presenter != null) {
					OrderModel orderModel = presenter.getModel();			        	
					
					Cursor cursor  = mBaseProductsAdapter.getCursor();
					ItemCursorHelper helper = ItemCursorHelper.get(cursor);
					Item newItem ;
					if (orderModel.getOrder().getOrderDetails().size()>0 && cursor.moveToFirst()){
						
						do {
							for (int i = 0; i < orderModel.getOrder().getOrderDetails().size(); i++){
								if (cursor.getInt(helper.itemIdIndex) == orderModel.getOrder().getOrderDetails().get(i).getId() && ( cursor.getInt(helper.uMIdIndex) == orderModel.getOrder().getOrderDetails().get(i).getUmId())){
								
									newItem = DatabaseManager.getItem(new TCursor(cursor),helper,presenter.getModel().isFiscalNote());
									orderModel.getOrder().getOrderDetails().get(i).setPrice(newItem.getPrice());
									
									orderModel.getOrder().getOrderDetails().get(i).setStock(orderModel.getOrder().isOnline() ? newItem.getStockForOnlineOrder() : newItem.getStock());
									orderModel.getOrder().getOrderDetails().get(i).setStockTotal(newItem.getStock());
								}
							}
						} while (cursor.moveToNext());
					}
					
					
				}
				
				
			}
        	
        };
        // The adapter is created here, before initCommand and initFilters run, so their direct
        // calls on it find an instance.
        mBaseProductsAdapter = new BaseProductsCursorAdapter(presenter, priceRefreshed);
        mBaseProductsAdapter.setLoadingDataView(root.findViewById(android.R.id.empty));
        mBaseProductsListView.setAdapter(mBaseProductsAdapter);
        if (!presenter.getModel().isViewMode())
        {
            /* Produsele pot fi adaugate doar in afara modului de vizualizare */
            mBaseProductsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, final long id)
                {
					// View mode is checked again at click time. The checks then run in order: a
					// blocked client shows a toast, a reached detail limit silently ignores the
					// click, and a missing destination address on an internal delivery note shows
					// a toast. Only when all pass is the product added.
					if (!presenter.getModel().isViewMode()) {

						if (presenter.clientIsBlocked()) {
							Toast.makeText(getView().getContext(), getString(R.string.CreditControlWarning_Partner), Toast.LENGTH_LONG).show();
						} else if (presenter.isDetalisNoLimitReached(1)) {
							// limita de detalii atinsa: nu se mai adauga produse
						} else if (presenter.isDestinationAddressIdUsed() && presenter.getModel().getInternalDeliveryNote().getDestinationAddressId() == null) {
								Toast.makeText(getView().getContext(),
										"Trebuie completata locatie partener de destinatie!", Toast.LENGTH_LONG).show();
						} else {
							// The cursor row comes from the position stored in the row view's
							// R.id.productKey tag, not from the click's position argument.
							TCursor lc = new TCursor(mBaseProductsAdapter.getCursor());
							lc.moveToPosition((Integer) view.getTag(R.id.productKey));
							final Item product = DatabaseManager.getItem(lc, mBaseProductsAdapter.getItemCursorHelper(), presenter.getModel().isFiscalNote());
							

							// A result of -1 means the product has no order line without a special
							// offer yet, so a quantity dialog is opened; otherwise that existing
							// line is selected.
							int idx =  GetCommandProductIndexForItemWithoutSO(product);
							presenter.setUISelectedItem(product);
							/* NB: Pt a evidentia eventualele produse selectate */                           
							mBaseProductsAdapter.notifyDataSetChanged();
							if (idx < 0) {
								// Clears the order detail id and any special offers so the dialog
								// starts a fresh line rather than editing an existing one.
								product.setOrderDetailId(null);
								if (product.specialOfferList != null )
									product.specialOfferList.clear();

					            final BaseUMNumericDialog keyboard;
					            
					            // The stock panel replaces the plain UM keyboard only when
					            // STOCK_OUTPUT_METHOD is 1, the document is not an order and the
					            // product is stockable. It receives the current order details as
					            // already consumed quantities.
					            if  ( FastParams.getSTOCK_OUTPUT_METHOD() == 1 && presenter.getModel().isNonOrderDocument() && product.isStockable()) {
					            	
					            	keyboard = new StockPanelDialog();
					            	
					            	((StockPanelDialog)keyboard).setItem(product);
					            	((StockPanelDialog)keyboard).setVanSales(presenter.getModel().isNonOrderDocument());	                                    
					            	
		
					            	((StockPanelDialog)keyboard).setConsumedQtties(presenter.getModel().getOrder().getOrderDetails());
					            	((StockPanelDialog)keyboard).setOrderObjectId(presenter.getModel().getOrder().getObjectId());
					            	((StockPanelDialog)keyboard).setDocumentObjectId(presenter.getModel().getDocumentObjectId());              	
					            	
					            } else {
					            	keyboard = UMNumericKeyboardDialog.newInstance(product);
					            }
								keyboard.setMultiLivValue(product.getMultiLiv());
								if (product.getIsInteger()) {
									keyboard.allowDecimalInput(false);
								}
								
								if (com.velritia.sfa.db.Params.getBooleanParam("SFA_OrderUseItemMeasuringUnit", false))
									keyboard.setUseItemMeasuringUnit();
								
								// Every new line starts at quantity "0" in the unit the user last
								// chose for this product.
								keyboard.setDefaultValue("0", product.umChosenByUser);
								keyboard.setOnEnterClickListener(new UMNumericKeyboardDialog.OnEnterClickListener() {
									public void OnEnterClick(BaseUMNumericDialog keyboard) {
										Item newProduct = null;
										// A clone is added so the dialog's product object is not
										// shared with the order line. If cloning fails, the same
										// instance is used. The quantity is the unit rate times
										// the typed amount, e.g. rate 12 and input "2" give 24.
										try {
											newProduct = (Item) product.clone();
										} catch (CloneNotSupportedException e) {

										}
										if (newProduct == null)
											newProduct = product;

										newProduct.umChosenByUser = keyboard.getUMChosen();
										newProduct.setQuantity(keyboard.getSelectedUMCRate() * Double.parseDouble(keyboard.getInputStr()));
										newProduct.setQttyOrdered(newProduct.getQuantity());

										presenter.addSelectedProduct(newProduct);
										// After adding, the matching line is searched again and,
										// if found, selected through the event bus.
										int idx = GetCommandProductIndexForItemWithoutSO(newProduct);
										if (idx != -1) {
											AvailableItemsFragment.this.onDetailSelected(idx);
										}
									}

									public void OnNextClick() {

									}
								});
								
								keyboard.show(((AppCompatActivity)presenter.getContext()).getSupportFragmentManager(),"QttyPanel");
								
				            
							} else {
								AvailableItemsFragment.this.onDetailSelected(idx);
							}

						}
					}
                }
            });
        }
            
    }

    /**
     * Returns the index of the first order detail with the same item id and no special offer
     * applied, or -1 if there is none. When SFA_OrderUseItemMeasuringUnit is on, the UM id must
     * match too, so the same item in another unit counts as a separate line.
     */
    public int GetCommandProductIndexForItemWithoutSO(Item product)
    {
        int idx = -1;
        boolean useItemMeasuringUnit = com.velritia.sfa.db.Params.getBooleanParam("SFA_OrderUseItemMeasuringUnit", false);
        OrderModel orderModel = presenter.getModel();
        for (int i = 0; i < orderModel.getOrder().getOrderDetails().size(); i++)
        {
            Item item = orderModel.getOrder().getOrderDetails().get(i);
            if (item.getId() == product.getId() && !item.hasSpecialOfferApplied() && 
	              (!useItemMeasuringUnit || useItemMeasuringUnit && item.getUmId() == product.getUmId()))
            {
                idx = i;
                break;
            }
        }
        return idx;
    }

    /**
     * Used for user toggles; it passes true as the second argument, whereas
     * applyUseSalesRankSortOrder passes false.
     */
    private CompoundButton.OnCheckedChangeListener cbSortBySalesRankCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mBaseProductsAdapter.setUseSalesRankSortOrder(isChecked, true);
		}
	};
	
	/**
	 * Shows the sort checkbox and turns sales-rank sorting on when the category or subcategory is
	 * in the configured list; otherwise it turns sorting off and hides the box. The listener is
	 * detached around setChecked so that this programmatic change does not call the user listener.
	 * Null ids simply fail the contains checks.
	 */
	private void applyUseSalesRankSortOrder(Integer categoryId, Integer subCategoryId) {
		if (FastParams.getUSE_SALES_RANK_SORT_ORDER_FOR_ITEM()) {
    		if (categoriesToSortBySalesRank.contains(categoryId) || categoriesToSortBySalesRank.contains(subCategoryId)) {
    			getView().findViewById(R.id.layoutSortBySalesRank).setVisibility(View.VISIBLE);
    			cbSortBySalesRank.setOnCheckedChangeListener(null);
        		cbSortBySalesRank.setChecked(true);
        		cbSortBySalesRank.setOnCheckedChangeListener(cbSortBySalesRankCheckedListener);
        		
        		mBaseProductsAdapter.setUseSalesRankSortOrder(true, false);
    		} else {
    			mBaseProductsAdapter.setUseSalesRankSortOrder(false, false);
    			cbSortBySalesRank.setOnCheckedChangeListener(null);
        		cbSortBySalesRank.setChecked(false);
        		cbSortBySalesRank.setOnCheckedChangeListener(cbSortBySalesRankCheckedListener);
        		getView().findViewById(R.id.layoutSortBySalesRank).setVisibility(View.GONE);
    		}	
    	}
	}

    
    
    /**
     * Posts the index of the order detail to the EventBus, where the index refers to the order's
     * detail list.
     */
    public void onDetailSelected(int position)
    {
    	EventBus.get().post(new OnDetailSelectedEvent(position));
    }
    
    
    /**
     * Loads the search types for the model's item group on a background thread into
     * searchItemTypes and returns their captions in the same order.
     */
    class SearchItemTypeListLoader extends AsyncTask<Void, Void, String[]>        
	{	                               	

		@Override
        protected String[] doInBackground(Void... args) 
        {

			searchItemTypes = DatabaseManager.getSearchItemTypeList(presenter.getModel().getItemGroupId());	
			String[] searchItemTypeNames = new String[searchItemTypes.size()];			
			for (int itemType = 0; itemType < searchItemTypes.size(); itemType++) {			
				searchItemTypeNames[itemType] = searchItemTypes.get(itemType).getCaption();			
			} 
            return searchItemTypeNames;
        }
		
		@Override
		protected void onPostExecute(String[] result) 
	    {
			// Skips filling the spinner if the fragment has already been detached from its
			// activity.
			if (getActivity() == null)
				return;
			ArrayAdapter<Object> searchItemTypesAdapter = new ArrayAdapter<Object>(getActivity(), android.R.layout.simple_spinner_item, result);
			searchItemTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);   	                          
			searchItemTypesSpinner.setAdapter(searchItemTypesAdapter);	                	
	    }
	}

}
