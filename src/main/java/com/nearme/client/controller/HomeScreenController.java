package com.nearme.client.controller;

/**
 * Controller of the home screen.
 */
public class HomeScreenController {
}
