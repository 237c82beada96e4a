/*
 * Groups route points under one date. Points keep the order in which they were added, and
 * getRoutePoints returns the live list, so changes made through it change the route.
 */
package com.velritia.sfa.db;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyRoute {
	List<RoutePoint> routePoints = new ArrayList<RoutePoint>();
	Date date;

	public DailyRoute(Date date) {
		this.date = date;
	}

	public List<RoutePoint> getRoutePoints() {
		return routePoints;
	}

	public void addRoutePoint(RoutePoint routePoint) {
		this.routePoints.add(routePoint);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return this.date;
	}
}
