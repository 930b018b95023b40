/*
 * Empty class with no properties and an empty Jackson property order.
 */
package com.elrivan.bcr.uploadimage;

import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({

})
public class User {

}
