package com.ericsson.cms.devices.webservices.contractmgmt.assetenhancement.messagehandler;

/**
 * The asset enhancement activities that a licence may require. The activityName parameter of an
 * inquiry must be one of these names, spelled exactly.
 */
public enum ActivityName
{
    WaterMarking,
    FingerPrinting,
    Transcoding,
    AdRemoval,
    ContentEdit,
    QualityCheck,
    ContentSecurity
}
