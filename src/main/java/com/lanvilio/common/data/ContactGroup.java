package com.lanvilio.common.data;

/**
 * A group of contacts in the member picker.
 */
public class ContactGroup extends Model {
}
