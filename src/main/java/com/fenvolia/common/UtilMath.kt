package com.fenvolia.common

import android.graphics.Point

/**
 * Converting to Double first keeps large coordinate differences from overflowing Int.
 */
fun Int.squared() = this.toDouble().squared()
fun Double.squared() = this * this
fun Double.sqrt() = Math.sqrt(this)
fun Point.distanceTo(end: Point): Double {
    val squaredDistance = (end.x - this.x).squared() + (end.y - this.y).squared()
    return squaredDistance.sqrt()
}
/**
 * a - b gives the straight-line distance between the points, not a vector.
 */
operator fun Point.minus(other: Point): Double {
    return other.distanceTo(this)
}
fun Point.interpolateTo(end: Point, speed: Int): ArrayList<PointD> {
    val dx = end.x - this.x
    val dy = end.y - this.y
    // Start and end are the same point, so there is nothing to step through.
    if (dx == 0 && dy == 0) return arrayListOf()
    val distance = end - this
    // If end is closer than one step, it is the only point returned.
    if(distance < speed) return arrayListOf(PointD(end.x.toDouble(), end.y.toDouble()))
    val speedMovePercent = speed / distance
    val xChange = dx * speedMovePercent
    val yChange = dy * speedMovePercent
    var travelled = 0.0
    var firstX = this.x.toDouble()
    var firstY = this.y.toDouble()
    val newPoints = ArrayList<PointD>()
    // Steps of length speed along the line. From (0,0) to (10,0) at speed 4 this gives x = 4, 8,
    // 12, and the last point is then set to end so the path stops there.
    while (travelled < distance) {
        firstX+=xChange
        firstY+=yChange
        newPoints.add(PointD(firstX, firstY))
        travelled+=speed
    }
    newPoints[newPoints.size - 1] = PointD(end.x.toDouble(), end.y.toDouble())
    return newPoints
}
fun Point.interpolateTo(endX: Int, endY: Int, speed: Int) = interpolateTo(Point(endX, endY), speed)
