package kr.co.zenvotro.omp.v2.main

/**
 * Confirmation texts shown before marketing consent is turned off.
 */
private const val AD_OFF_WARNING_MESSAGE = "마케팅 수신동의를 해제하시면 비상장주식거래에 필요한 정보를 받아보실 수 없습니다.\n해제하시겠습니까?"
/**
 * Confirmation text shown before push alerts are turned off.
 */
private const val ALARM_OFF_WARNING_MESSAGE = "알림설정을 해제하시면 비상장주식거래에 필요한 Push 서비스가 중단됩니다.\n해제하시겠습니까?"
