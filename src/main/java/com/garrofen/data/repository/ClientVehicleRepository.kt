package com.garrofen.data.repository

import com.garrofen.data.api.ApiClientVehicle
import com.garrofen.data.api.SaveClientVehicleBody
import com.garrofen.data.entity.ClientVehicle

/**
 * Sends vehicleYear under the year field. Local and remote ids, clientId, sync and deletion flags
 * and timestamps stay out of the body, and toRoom sets those fields itself when reading a vehicle
 * back.
 */
fun ClientVehicle.toApiBody():SaveClientVehicleBody=SaveClientVehicleBody(catalogEntryId=catalogEntryId,makeName=makeName,modelName=modelName,year=vehicleYear,bodyType=bodyType,displayName=displayName,registrationPlate=registrationPlate,vin=vin,color=color,isPrimary=isPrimary,isManual=isManual)

// A blank display name is rebuilt from the non-blank make, model, year and body type.
fun ApiClientVehicle.toRoom(localClientId:Long,localVehicleId:Long=0L):ClientVehicle=ClientVehicle(id=localVehicleId,clientId=localClientId,remoteId=vehicleId,catalogEntryId=catalogEntryId,makeName=makeName.orEmpty(),modelName=modelName.orEmpty(),year=year,bodyType=bodyType.orEmpty(),displayName=displayName.orEmpty().ifBlank{listOf(makeName,modelName,year?.toString(),bodyType).filter{!it.isNullOrBlank()}.joinToString(", ")},registrationPlate=registrationPlate.orEmpty(),vin=vin.orEmpty(),color=color.orEmpty(),isPrimary=isPrimary,isManual=isManual,requiresSync=false,isDeleted=false,createdAt=createdAt.orEmpty(),updatedAt=updatedAt.orEmpty())
