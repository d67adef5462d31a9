/*
 * Declares a model class with no fields or methods of its own.
 */
package com.albera.bitmarket.biz.account.data.model;

public class EmptyModel {
}
