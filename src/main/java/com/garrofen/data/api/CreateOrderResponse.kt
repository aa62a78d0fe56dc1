/*
 * Response wrapper whose single field carries the created order as OrderInfo.
 */
package com.garrofen.data.api

data class CreateOrderResponse(val order: OrderInfo)
