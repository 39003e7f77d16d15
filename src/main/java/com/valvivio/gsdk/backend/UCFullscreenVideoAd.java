package com.valvivio.gsdk.backend;

/**
 * Has no members. UCBackend's full-screen factory returns null and never builds this class.
 */
public class UCFullscreenVideoAd {
}
