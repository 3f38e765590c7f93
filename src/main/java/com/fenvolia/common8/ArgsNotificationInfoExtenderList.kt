/*
 * Named ArrayList subtype of extenders that adds no members.
 */
package com.fenvolia.common8

import java.util.ArrayList

class ArgsNotificationInfoExtenderList : ArrayList<ArgsNotificationInfoExtender>(){
}
