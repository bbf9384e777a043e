package com.lanvilio.common.data;

/**
 * Base of the SDK's data models.
 */
public class Model {
}
