package com.cynorel.rmp.models.adapter;

import com.cynorel.rmp.models.RmpModel;

/**
 * A model shown by its name (and logo, RmpModel's picture) in simple lists.
 */
public class RmpLogoNameModel extends RmpModel {
}
