/*
 * Holds one stop on a route: customer and location identity, address parts, coordinates, priority,
 * visit start and end times, the route date, and an optional attached LocationModel and Customer.
 * It implements Parcelable by writing a fixed sequence of fields in writeToParcel and reading the
 * same sequence back in the private Parcel constructor, so the two must change together.
 * getCompletion derives a visit status code from the three dates. updateLatLong changes the
 * coordinates in memory and also passes them to DatabaseManager.
 */
package com.velritia.sfa.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RoutePoint implements Parcelable
{
	private String customerId;
	private String customerName;
	private String locationName;
	private String locationId;
	private String siteName;
	private String street;
	private String city;
	private String localNumber;
	/**
	 * Coordinates start at Integer.MAX_VALUE (2147483647.0), far outside the ±90/±180 degree range
	 * of real coordinates; getLatitude and getLongitude also turn NaN into this value.
	 */
	private double latitude=Integer.MAX_VALUE;
	private double longitude=Integer.MAX_VALUE;
	private int id;
	private int priority;
	private Date visitStartTime;
	private Date visitEndTime;
	private Date routeDate;
	private String noOrderAddedReason;
	private int itemGroupId;
	private LocationModel locationModel;
	private Customer customer;	

	public RoutePoint()
	{

	}

	/**
	 * Builds a point that carries only its row id; every other field keeps its default.
	 */
	public RoutePoint(int rowId)
	{
		this.setId(rowId);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. siteName, locationModel and
	 * customer are not part of the parcel, so they are null in a restored copy.
	 */
	private RoutePoint(Parcel in)
	{
		customerId=in.readString();
		customerName=in.readString();
		locationName=in.readString();
		locationId=in.readString();
		street=in.readString();
		city=in.readString();
		localNumber=in.readString();
		latitude=in.readDouble();
		longitude=in.readDouble();
		id=in.readInt();
		priority=in.readInt();
		// The three dates go through the Utils date helpers, which must stay paired with the
		// Utils.parcelWriteDate calls in writeToParcel.
		visitStartTime=Utils.parcelReadDate(in);
		visitEndTime=Utils.parcelReadDate(in);
		routeDate = Utils.parcelReadDate(in);
		noOrderAddedReason = in.readString();
		itemGroupId = in.readInt();
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocationId() {
		return locationId;
	}

	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public void setLocation(LocationModel locationParam){
		locationModel = locationParam;
	}

	public void setRouteDate(Date routeDate) {
		this.routeDate = routeDate;
	}

	/**
	 * Formats routeDate with a shared formatter; returns null when no route date was set.
	 */
	public String getRouteDate() {
		if (routeDate == null) return null;
		return Utils.DATESIMPPLEFORMAT.format(routeDate);
	}

	public int getId()
	{
		return id;
	}
	public void setId(int id)
	{
		this.id=id;
	}
	public String getCustomerId()
	{
		return customerId;
	}
	public void setCustomerId(String customerId)
	{
		this.customerId=customerId;
	}
	public String getStreet() {
		return street;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getLocalNumber() {
		return localNumber;
	}
	public void setLocalNumber(String localNumber) {
		this.localNumber = localNumber;
	}
	public double getLatitude() {
		// A NaN latitude is replaced and stored back into the field, so the field itself changes,
		// not only the returned value.
		if (Double.isNaN(latitude))
			latitude = Integer.MAX_VALUE;
		return latitude;
	}
	public double getLongitude() {
		if (Double.isNaN(longitude))
			longitude = Integer.MAX_VALUE;
		return longitude;
	}
	public void setLatLong(double nLat, double nLong) {
		latitude = nLat; longitude = nLong;
	}

	public LocationModel getLocation(){
		return locationModel;
	}
	/**
	 * Updates the in-memory coordinates first, then passes the same values to DatabaseManager with
	 * locationId as the key argument; a null locationId is passed through as null.
	 */
	public void updateLatLong(double nLat, double nLong) {
		setLatLong(nLat, nLong);
		DatabaseManager.updateRoutePointCoordinates(nLat, nLong, locationId);
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setVisitStartDate(Date d){
		visitStartTime = d;
	}
	public void setVisitEndDate(Date d){
		visitEndTime = d;
	}
	public Date getVisitStartDate(){
		return visitStartTime;
	}
	public Date getVisitEndDate(){
		return visitEndTime;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer c) {
		customer = c;
	}

	public int getItemGroupId() {
		return itemGroupId;
	}

	public void setItemGroupId(int id) {
		itemGroupId = id;
	}

	/**
	 * Builds a new formatter on each call, so no SimpleDateFormat instance is shared between
	 * callers; returns null when no visit start is recorded.
	 */
	public String getVisitStartDateLocale(){
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        if (visitStartTime == null) return null;
        return sdf.format(visitStartTime);
	}

	public String getVisitEndDateLocale(){
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        if (visitEndTime == null) return null;
        return sdf.format(visitEndTime);
	}	
	
	/**
	 * Checks visitEndTime first, so an ended visit counts as completed even without a start time.
	 * An end with no routeDate, before it, or on the same day per Utils.isSameDay gives 11; an end
	 * on a later day gives 12. Without an end, a start time gives 15 and no times give 0. For
	 * example, a visit ending the day after its route date returns COMPLETED_DELAYED.
	 */
	public int getCompletion()
	{
		if (visitEndTime != null)
		{
			if (routeDate == null || visitEndTime.before(routeDate) || Utils.isSameDay(visitEndTime, routeDate))
			{
				return RoutePoint.COMPLETED_SAME_DATE_OR_BEFORE;
			}
			else
			{
				return RoutePoint.COMPLETED_DELAYED;
			}
		}
		else
		{
			if (visitStartTime != null)
			{
				return RoutePoint.STARTED;
			}
			else
			{
				return RoutePoint.NOT_STARTED;
			}
		}
	}

	/**
	 * Status codes returned by getCompletion; the values are not contiguous.
	 */
	public static final int NOT_STARTED = 0;
	public static final int COMPLETED_SAME_DATE_OR_BEFORE = 11;
	public static final int COMPLETED_DELAYED = 12;
	public static final int STARTED = 15;

	public String getNoOrderAddedReason() {
		return noOrderAddedReason;
	}

	public void setNoOrderAddedReason(String noOrderAddedReason) {
		this.noOrderAddedReason = noOrderAddedReason;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the read order in the private constructor. Inserting or reordering a
	 * field in one place without the other misaligns every later field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(customerId);
		out.writeString(customerName);
		out.writeString(locationName);
		out.writeString(locationId);
		out.writeString(street);
		out.writeString(city);
		out.writeString(localNumber);
		out.writeDouble(latitude);
		out.writeDouble(longitude);
		out.writeInt(id);
		out.writeInt(priority);
		Utils.parcelWriteDate(out, visitStartTime);
		Utils.parcelWriteDate(out, visitEndTime);
		Utils.parcelWriteDate(out, routeDate);
		out.writeString(noOrderAddedReason);
		out.writeInt(itemGroupId);
	}

	/**
	 * Lets Android rebuild instances from a Parcel through the private constructor.
	 */
	public static final Parcelable.Creator<RoutePoint> CREATOR = new Parcelable.Creator<RoutePoint>(){
		@Override
		public RoutePoint createFromParcel(Parcel in) {
			return new RoutePoint(in);
		}
		@Override
		public RoutePoint[] newArray(int size) {
			return new RoutePoint[size];
		}
	};

	/**
	 * Non-static inner class, so creating one needs an enclosing RoutePoint instance; the same
	 * holds for RouteViewTag.
	 */
	public class RoutePointLite
	{
		public String startDate;
		public String endDate;
	}

	public class RouteViewTag
	{
		public int routePriority;
		public int routeRowId;
		public int groupPosition;
		public int childPosition;
	}
}
