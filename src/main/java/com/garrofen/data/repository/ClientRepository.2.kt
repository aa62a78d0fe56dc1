package com.garrofen.data.repository

import com.garrofen.data.api.ApiClientModel
import com.garrofen.data.api.CreateClientBody
import com.garrofen.data.api.UpdateClientBody
import com.garrofen.data.entity.Client
import com.garrofen.data.entity.ClientTypes

/**
 * Sends clientType through ClientTypes.normalize, the same call toRoomEntity applies on the way
 * back, so both directions use one form. The local id, createdAt and requiresSync stay out of the
 * body.
 */
internal fun Client.toCreateBody():CreateClientBody=CreateClientBody(fullName,phoneNumber,carMake,clientType=ClientTypes.normalize(clientType),contactPerson=contactPerson,email=email,inn=inn,kpp=kpp,ogrn=ogrn,legalAddress=legalAddress,actualAddress=actualAddress,bankDetails=bankDetails)

/**
 * Carries the same fields as toCreateBody, so a field added to one mapping belongs in the other.
 */
internal fun Client.toUpdateBody():UpdateClientBody=UpdateClientBody(fullName,phoneNumber,carMake,clientType=ClientTypes.normalize(clientType),contactPerson=contactPerson,email=email,inn=inn,kpp=kpp,ogrn=ogrn,legalAddress=legalAddress,actualAddress=actualAddress,bankDetails=bankDetails)

// The primary vehicle's display name takes precedence over the plain car make when it is set.
fun ApiClientModel.toRoomEntity(localClientId:Long=0L):Client=Client(id=localClientId,fullName=fullName,phoneNumber=phone,carMake=primaryVehicle?.displayName?.takeIf{it.isNotBlank()}?:carMake,createdAt=createdAt,remoteId=clientId,requiresSync=false,clientType=ClientTypes.normalize(clientType),contactPerson=contactPerson,email=email,inn=inn,kpp=kpp,ogrn=ogrn,legalAddress=legalAddress,actualAddress=actualAddress,bankDetails=bankDetails)
