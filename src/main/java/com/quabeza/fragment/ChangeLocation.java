package com.quabeza.fragment;

/**
 * The drawer's "change your city": the same choice as SETLocation, under its own name so that
 * NetworkHandler routes the replies here.
 */
public class ChangeLocation extends SETLocation {
}
