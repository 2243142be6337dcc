/* libgifboom: the native side of util/NativeBuffer. Byte arrays are copied into native memory
 * and kept under int handles (1-based slots of a growable table; freed slots are reused). */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static void **slots;
static int slotCount;

static int take_slot(void *data) {
	int i;
	for (i = 0; i < slotCount; i++) {
		if (slots[i] == NULL) {
			slots[i] = data;
			return i + 1;
		}
	}
	void **grown = realloc(slots, sizeof(void *) * (slotCount * 2 + 16));
	if (grown == NULL) {
		return 0;
	}
	memset(grown + slotCount, 0, sizeof(void *) * (slotCount + 16));
	slots = grown;
	slots[slotCount] = data;
	slotCount = slotCount * 2 + 16;
	return i + 1;
}

JNIEXPORT jint JNICALL Java_com_dranodex_gifboom_util_NativeBuffer_setData(JNIEnv *env, jclass cls, jbyteArray data, jint length) {
	void *copy = malloc(length > 0 ? length : 1);
	if (copy == NULL) {
		return 0;
	}
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) copy);
	int handle = take_slot(copy);
	if (handle == 0) {
		free(copy);
	}
	return handle;
}

JNIEXPORT jbyteArray JNICALL Java_com_dranodex_gifboom_util_NativeBuffer_getData(JNIEnv *env, jclass cls, jint handle, jint length) {
	if (handle < 1 || handle > slotCount || slots[handle - 1] == NULL) {
		return NULL;
	}
	jbyteArray result = (*env)->NewByteArray(env, length);
	if (result != NULL) {
		(*env)->SetByteArrayRegion(env, result, 0, length, (const jbyte *) slots[handle - 1]);
	}
	return result;
}

JNIEXPORT void JNICALL Java_com_dranodex_gifboom_util_NativeBuffer_free2(JNIEnv *env, jclass cls, jint handle) {
	if (handle >= 1 && handle <= slotCount) {
		free(slots[handle - 1]);
		slots[handle - 1] = NULL;
	}
}
