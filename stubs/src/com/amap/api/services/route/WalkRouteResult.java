/*
 * Stand-in for the AMap SDK (no registry here serves it): part of the small working replacement
 * of AMap's search server (route planning).
 */
package com.amap.api.services.route;

/**
 * A walk route answer. This replacement plans ride routes only; the class exists for the
 * route-search listener's signature.
 */
public class WalkRouteResult {
}
