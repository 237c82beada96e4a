/*
 * Holds one day's route points with their actual and target amounts and a display label for the
 * date.
 */
package com.velritia.sfa.db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class Route {
   public final Date routeDate;
   public final String routeDateString;
   public BigDecimal actual;
   public BigDecimal target;

   public final String NO_ROUTE_CLIENTS = "Clienti fara rute";
   public ArrayList<RoutePoint> routes = new ArrayList<RoutePoint>();

   public Route(String routeDateString, Date routeDate) {
      this.routeDateString = routeDateString;
      this.routeDate = routeDate;
   }

   public Route(Date routeDate) {
      // The label field is initialised before this body runs, so a null date can use it as the
      // text for clients without a route; any other date is formatted.
      if (routeDate == null){
         this.routeDateString = NO_ROUTE_CLIENTS;
      }else{
         this.routeDateString = Utils.DATESIMPPLEFORMAT.format(routeDate);
      }
      this.routeDate = routeDate;
   }
}
