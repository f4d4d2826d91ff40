/*
 * libFFT: the native half of com.dorlavex.guitar.Utils.TunnerThread. processSampleData takes
 * 16-bit little-endian mono PCM sampled at freq Hz, finds the strongest frequency with a radix-2
 * FFT over the largest power of two of samples that it holds, and returns twice that frequency
 * (processFrame halves it).
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

JNIEXPORT jdouble JNICALL Java_com_dorlavex_guitar_Utils_TunnerThread_processSampleData(JNIEnv *env, jobject thiz,
		jbyteArray pcmByte, jint freq)
{
	int samples = (*env)->GetArrayLength(env, pcmByte) / 2;
	int n = 1;
	while (n * 2 <= samples)
		n *= 2;
	double *re = calloc(n, sizeof(double));
	double *im = calloc(n, sizeof(double));
	jbyte *pcm = (*env)->GetByteArrayElements(env, pcmByte, NULL);
	for (int i = 0; i < n; i++)
		re[i] = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
	(*env)->ReleaseByteArrayElements(env, pcmByte, pcm, JNI_ABORT);

	// bit-reversed order, then the butterflies
	for (int i = 1, j = 0; i < n; i++) {
		int bit = n >> 1;
		for (; j & bit; bit >>= 1)
			j ^= bit;
		j ^= bit;
		if (i < j) {
			double t = re[i];
			re[i] = re[j];
			re[j] = t;
		}
	}
	for (int len = 2; len <= n; len <<= 1) {
		for (int i = 0; i < n; i += len) {
			for (int k = 0; k < len / 2; k++) {
				double wr = cos(-2 * M_PI * k / len), wi = sin(-2 * M_PI * k / len);
				int a = i + k, b = i + k + len / 2;
				double xr = re[b] * wr - im[b] * wi, xi = re[b] * wi + im[b] * wr;
				re[b] = re[a] - xr;
				im[b] = im[a] - xi;
				re[a] += xr;
				im[a] += xi;
			}
		}
	}

	// the strongest bin above DC
	int best = 1;
	for (int k = 2; k < n / 2; k++)
		if (re[k] * re[k] + im[k] * im[k] > re[best] * re[best] + im[best] * im[best])
			best = k;
	free(re);
	free(im);
	return 2.0 * best * freq / n;
}
