package com.tandbergtv.metadatamanager.model.compare;

import com.tandbergtv.metadatamanager.model.IField;

/**
 * Stand-in: how a field differs between two versions of an asset.
 */
public interface IFieldDifference {

	boolean isField1Defined();

	boolean isField2Defined();

	IField getField1();

	IField getField2();
}
