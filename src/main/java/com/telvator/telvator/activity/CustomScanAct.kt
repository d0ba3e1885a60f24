package com.telvator.telvator.activity

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * The app's scan screen: zxing's capture activity, started through IntentIntegrator by
 * AboutActivity and MineFragment, which read the result in onActivityResult.
 */
class CustomScanAct : CaptureActivity()
