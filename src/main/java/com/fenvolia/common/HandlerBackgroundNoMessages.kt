package com.fenvolia.common

//Create a HandlerBackground in a way that makes it known it will never receive any messages
class HandlerBackgroundNoMessages(name: String): HandlerBackground<Any>(name)
