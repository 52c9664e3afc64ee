/*
 * Empty public class with no fields, methods or declared constructor.
 */
package com.cyleza.eventtype;

public class CloseLogicType {
}
