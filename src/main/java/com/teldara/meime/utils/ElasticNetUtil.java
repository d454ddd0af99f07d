/*
 * Declares an empty public class with no fields or methods.
 */
package com.teldara.meime.utils;

public class ElasticNetUtil
{
}
