package com.baidu.mapapi.search.route;

/**
 * Stand-in for the Baidu map SDK's DrivingRoutePlanOption: the city, start and end of a driving route search.
 */
public class DrivingRoutePlanOption {

    String city;
    PlanNode from;
    PlanNode to;

    public DrivingRoutePlanOption currentCity(String city) {
        this.city = city;
        return this;
    }

    public DrivingRoutePlanOption from(PlanNode from) {
        this.from = from;
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        this.to = to;
        return this;
    }
}
