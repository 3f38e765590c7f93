/*
 * A plain list of Column entries, which MigrationNewColumns adds in list order.
 */
package com.fenvolia.common8.db.room

import java.util.ArrayList

class Columns() : ArrayList<Column>()
