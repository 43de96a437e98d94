/*
 * Groups the numeric status codes the service layer compares against: the standard HTTP success
 * and error codes, a run of non-standard 4xx values and service-specific codes below 400 such as
 * 300, 334, 335 and 336. getErrorsList gathers most of them into one list that callers can use to
 * decide whether a code is treated as an error.
 */
package com.dalvonex.appmovil.plataformaServicios.services;

import java.util.ArrayList;
import java.util.List;

public class ServiceCodes {

    /**
     * Success codes; 201 and 204 carry no content that needs parsing.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_EMPTY_OK_POST = 201;
    public static final int HTTP_EMPTY_OK = 204;
    public static final int HTTP_ERROR_400 = 400;
    public static final int HTTP_ERROR_401 = 401;
    public static final int HTTP_ERROR_403 = 403;
    public static final int HTTP_ERROR_404 = 404;
    public static final int HTTP_ERROR_406 = 406;
    public static final int HTTP_ERROR_409 = 409;
    /**
     * INVALID_TOKEN and INVALID_USER are not added by getErrorsList, so a contains check on that
     * list returns false for 335 and 336.
     */
    public static final int INVALID_TOKEN = 335;
    public static final int INVALID_USER = 336;

    public static final int HTTP_ERROR_412 = 412;
    public static final int HTTP_ERROR_423 = 423;
    public static final int HTTP_ERROR_430 = 430;

    /**
     * 450 is not in getErrorsList either.
     */
    public static final int INVALID_PROMOTIONAL_CODE_AMEX = 450;

    public static final int HTTP_ERROR_460 = 460;
    public static final int HTTP_ERROR_461 = 461;
    public static final int HTTP_ERROR_462 = 462;
    public static final int HTTP_ERROR_463 = 463;

    public static final int HTTP_ERROR_470 = 470;
    public static final int HTTP_ERROR_471 = 471;
    public static final int HTTP_ERROR_472 = 472;

    public static final int HTTP_ERROR_480 = 480;
    public static final int HTTP_ERROR_481 = 481;
    public static final int HTTP_ERROR_482 = 482;
    public static final int HTTP_ERROR_483 = 483;
    public static final int HTTP_ERROR_484 = 484;
    public static final int HTTP_ERROR_485 = 485;
    public static final int HTTP_ERROR_486 = 486;
    public static final int HTTP_ERROR_487 = 487;
    public static final int HTTP_ERROR_488 = 488;
    public static final int HTTP_ERROR_489 = 489;
    public static final int HTTP_ERROR_490 = 490;
    public static final int HTTP_ERROR_491 = 491;
    public static final int HTTP_ERROR_492 = 492;
    public static final int HTTP_ERROR_493 = 493;
    public static final int HTTP_ERROR_494 = 494;
    /**
     * No constant exists for 495, so the 480 to 499 run has a gap there.
     */
    public static final int HTTP_ERROR_496 = 496;
    public static final int HTTP_ERROR_497 = 497;
    public static final int HTTP_ERROR_498 = 498;
    public static final int HTTP_ERROR_499 = 499;

    public static final int HTTP_ERROR_500 = 500;
    public static final int HTTP_ERROR_502 = 502;
    public static final int HTTP_ERROR_503 = 503;

	/**
	 * 418 is defined but getErrorsList does not include it.
	 */
	public static final int HTTP_ERROR_418 = 418;

	/**
	 * 334 and 300 fall below 400, so a plain range test such as code >= 400 would miss them, while
	 * getErrorsList includes both.
	 */
	public static final int UNEXPECTED_ERROR_SERVER = 334;

	public static final int ERROR_SERVER = 300;

	public static final int HTTP_ERROR_452 = 452;


    /**
     * Builds a new mutable ArrayList of 41 codes on each call, so a caller may change its copy
     * without affecting other callers; contains on it is a linear scan, and the order of entries
     * carries no meaning.
     */
    public static List<Integer> getErrorsList(){
        List<Integer> errors = new ArrayList<>();
        errors.add(ERROR_SERVER);
        errors.add(UNEXPECTED_ERROR_SERVER);
        errors.add(HTTP_ERROR_400);
        errors.add(HTTP_ERROR_401);
        errors.add(HTTP_ERROR_403);
        errors.add(HTTP_ERROR_404);
        errors.add(HTTP_ERROR_406);
        errors.add(HTTP_ERROR_409);
        errors.add(HTTP_ERROR_412);
        errors.add(HTTP_ERROR_423);
        errors.add(HTTP_ERROR_430);
        errors.add(HTTP_ERROR_460);
        errors.add(HTTP_ERROR_461);
        errors.add(HTTP_ERROR_462);
        errors.add(HTTP_ERROR_463);
        errors.add(HTTP_ERROR_470);
        errors.add(HTTP_ERROR_471);
        errors.add(HTTP_ERROR_472);
        errors.add(HTTP_ERROR_480);
        errors.add(HTTP_ERROR_481);
        errors.add(HTTP_ERROR_482);
        errors.add(HTTP_ERROR_483);
        errors.add(HTTP_ERROR_484);
        errors.add(HTTP_ERROR_485);
        errors.add(HTTP_ERROR_486);
        errors.add(HTTP_ERROR_487);
        errors.add(HTTP_ERROR_488);
        errors.add(HTTP_ERROR_489);
        errors.add(HTTP_ERROR_490);
        errors.add(HTTP_ERROR_491);
        errors.add(HTTP_ERROR_492);
        errors.add(HTTP_ERROR_493);
        errors.add(HTTP_ERROR_494);
        errors.add(HTTP_ERROR_496);
        errors.add(HTTP_ERROR_497);
        errors.add(HTTP_ERROR_498);
        errors.add(HTTP_ERROR_499);
        errors.add(HTTP_ERROR_452);
        errors.add(HTTP_ERROR_500);
        errors.add(HTTP_ERROR_502);
        errors.add(HTTP_ERROR_503);
        return errors;
    }

}
